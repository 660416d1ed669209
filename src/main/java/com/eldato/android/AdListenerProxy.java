/*
 * Forwards calls made on a dynamic proxy to the router's ad listener, choosing which listener
 * callback to run by the invoked method's name.
 */
package com.eldato.android;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class AdListenerProxy implements InvocationHandler {

    private EldatoRouter router;

    AdListenerProxy(EldatoRouter router) {
        this.router = router;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        try {
            // Each of the four names forwards only when both router.adInstance and
            // router.adListener are non-null, and any other method name falls through and does
            // nothing.
            if (method.getName().equals("onRequestAd")) {
                if (null != router.adInstance && null != router.adListener)
                    router.adListener.onRequestAd();
            }
            if (method.getName().equals("onImpressionAd")) {
                if (null != router.adInstance && null != router.adListener)
                    router.adListener.onImpressionAd();
            }
            if (method.getName().equals("onimpressioinFailed")) {
                if (null != router.adInstance && null != router.adListener)
                    router.adListener.onimpressioinFailed();
            }
            if (method.getName().equals("onClickAd")) {
                if (null != router.adInstance && null != router.adListener)
                    router.adListener.onClickAd();
            }
        } catch (Exception e) {
            Log.w("EldatoSDK", "Eldato SDK ProxyOnAudioFocusChangeListener Exception:"
                    + e.getMessage());
        }
        return null;
    }
}
