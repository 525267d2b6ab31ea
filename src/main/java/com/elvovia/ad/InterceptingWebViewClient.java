/*
 * WebViewClient that asks its interceptor first for each request URL and, when the interceptor
 * returns null, falls back to the default WebViewClient handling.
 */
package com.elvovia.ad;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * リクエストをインターセプトするWebViewClient。
 */
final class InterceptingWebViewClient extends WebViewClient {

    final AdWebViewHelper helper;
    final WebViewRequestInterceptor interceptor;

    InterceptingWebViewClient(AdWebViewHelper helper, WebViewRequestInterceptor interceptor){
        this.helper = helper;
        this.interceptor = interceptor;
    }

    /**
     * The platform's default request-based callback forwards to this String version, so one
     * override covers both.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        final WebResourceResponse interceptedResponse = interceptor.shouldInterceptRequest(view, url);
        if (interceptedResponse != null) {
            return interceptedResponse;
        }
        return super.shouldInterceptRequest(view, url);
    }
}
