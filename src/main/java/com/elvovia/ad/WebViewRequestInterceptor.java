/*
 * Two overloads match WebView's request callbacks, one taking the request object and one taking
 * the URL string.
 */
package com.elvovia.ad;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * WebViewのリクエストを横取りするインタフェースです。横取りしない場合はnullを返します。
 */
interface WebViewRequestInterceptor {
    WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request);

    WebResourceResponse shouldInterceptRequest(WebView webView, String url);
}
