package com.talrezo.mobile.eldato;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose names start with the prefix.
 */
final class PrefixFileFilter
  implements FilenameFilter
{
  private final String prefix;
  
  PrefixFileFilter(String prefix)
  {
    this.prefix = prefix;
  }
  
  @Override
  public final boolean accept(File dir, String name)
  {
    return name.startsWith(this.prefix);
  }
}
