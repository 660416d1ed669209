/*
 * Host name check for the stats sender: verify returns true for any name and session, and the
 * constructor keeps nothing.
 */
package com.talrezo.mobile.eldato;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts the stats collector's host name.
 */
final class SenderHostnameVerifier
  implements HostnameVerifier
{
  SenderHostnameVerifier(DataSender sender) {}
  
  @Override
  public final boolean verify(String hostname, SSLSession session)
  {
    return true;
  }
}
