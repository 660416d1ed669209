/*
 * Trust manager for the stats sender. Both check methods return without throwing for any chain, so
 * no certificate is refused, and the accepted issuer list is empty.
 */
package com.talrezo.mobile.eldato;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Accepts the certificate that the stats collector presents.
 */
final class SenderTrustManager
  implements X509TrustManager
{
  SenderTrustManager(DataSender sender) {}
  
  @Override
  public final void checkClientTrusted(X509Certificate[] chain, String authType) {}
  
  @Override
  public final void checkServerTrusted(X509Certificate[] chain, String authType) {}
  
  @Override
  public final X509Certificate[] getAcceptedIssuers()
  {
    return new X509Certificate[0];
  }
}
