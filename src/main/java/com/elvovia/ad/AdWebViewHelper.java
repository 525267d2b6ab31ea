/*
 * Serves a WebView's special requests from local ad storage instead of the network. Any URL
 * containing the marker "_/_fivewv_/_" carries URL-encoded JSON after its last slash, and the
 * JSON's "_" field picks the action: "AdReq" looks up an ad for a format and slot and answers with
 * JSON describing its movie, including a second marker URL, while "Movie" answers that second URL
 * with the stored movie file. Each parse or lookup failure yields an empty text response, and URLs
 * without the marker get null so the WebView loads them normally.
 */
package com.elvovia.ad;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 動画広告を表示するためのWebView関連のヘルパー。
 */
@SuppressWarnings("deprecation")
class AdWebViewHelper {

    private static final String TAG = AdWebViewHelper.class.getName();

    /**
     * The private constructor means instances are created only inside AdWebViewHelper, as here.
     */
    WebViewRequestInterceptor interceptor = new AdRequestInterceptor();

    /**
     * JavaScriptからの/_/_fivewv_/_へのリクエストを処理するインターセプター。
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static final class AdRequestInterceptor implements WebViewRequestInterceptor {

        private AdRequestInterceptor() {
        }

        /**
         * 空のレスポンスを返す。
         */
        private static WebResourceResponse emptyResponse() {
            // Returned on every failure so the page gets a well-formed zero-length answer instead
            // of a network fetch of the marker URL.
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
            // The request-based callback forwards the URL to the string-based path, so both API
            // levels share one implementation.
            return shouldInterceptRequest(webView, request.getUrl().toString());
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            final String fiveWvPrefix = "_/_fivewv_/_";
            final int fiveWvPrefixPos = url.indexOf(fiveWvPrefix);
            if (fiveWvPrefixPos < 0) {
                return null;
            }

            // 最後の"/"の後ろの"_"を読み飛ばした部分がURLエンコードされたJSON
            final String jsonEncoded = url.substring(url.lastIndexOf('/') + 2);
            String jsonString;
            try {
                jsonString = URLDecoder.decode(jsonEncoded, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return emptyResponse();
            }

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                return emptyResponse();
            }

            final String type = jsonObject.optString("_");
            if ("AdReq".equals(type)) {
                // A missing "af" becomes -1 and is passed to fromInt, whose JSONException turns
                // into an empty response; a missing "sl" fails getString the same way.
                final int formatCode = jsonObject.optInt("af", -1);
                FiveAdFormat fiveAdFormat = null;
                try {
                    fiveAdFormat = FiveAdFormat.fromInt(formatCode);
                } catch (JSONException e) {
                    return emptyResponse();
                }
                String slotId = null;
                try {
                    slotId = jsonObject.getString("sl");
                } catch (JSONException e) {
                    return emptyResponse();
                }
                final AdManager adManager = FiveAdCore.getInstance().adManager;

                AdResult<Ad> adResult = adManager.adStorage.fetchAd(fiveAdFormat, slotId);
                if (adResult.hasError()) {
                    // Storage errors are also reported to the event listener with the slot id
                    // before the empty answer.
                    adManager.eventListener.onAdError(slotId, adResult.errorCode, null);
                    return emptyResponse();
                }

                final Ad ad = adResult.ad;
                try {
                    JSONObject requestMovie = new JSONObject();
                    requestMovie.put("_", "Movie");
                    // The creative is written as campaign-version-creative, e.g. 12, 3 and 45 give
                    // "12-3-45", the form the "Movie" branch splits apart below.
                    requestMovie.put("cc", ad.ccId.campaignId + "-" + ad.ccId.version + "-" + ad.ccId.creativeId);
                    // The leading "/" makes the page resolve it as a path on its own origin, and
                    // since it contains the marker, the request comes back through this
                    // interceptor.
                    final String movieUrl = "/" + fiveWvPrefix + URLEncoder.encode(requestMovie.toString(), "UTF-8");
                    JSONObject jsonResponse = new JSONObject();
                    // mms carries the movie's maximum size, mw and mh the ad width and height, m
                    // the movie URL and sn whether sound is enabled.
                    jsonResponse.put("mms", ad.movieMaxSize.intValue());
                    jsonResponse.put("mw", ad.size.width);
                    jsonResponse.put("mh", ad.size.height);
                    jsonResponse.put("m", movieUrl);
                    jsonResponse.put("sn", FiveAd.getSingleton().isSoundEnabled());
                    byte[] responseBytes = jsonResponse.toString().getBytes("UTF-8");
                    return new WebResourceResponse("application/json", "UTF-8",
                            new ByteArrayInputStream(responseBytes));
                } catch (JSONException e) {
                    return emptyResponse();
                } catch (UnsupportedEncodingException e1) {
                    return emptyResponse();
                }


            } else if ("Movie".equals(type)) {
                final String cc = jsonObject.optString("cc");
                // Only the first three parts are used, so "12-3-45-9" still maps to CcId(12, 3,
                // 45); fewer than three parts or any non-integer part gives an empty response.
                final String[] ccArray = cc.split("-");
                if (ccArray.length < 3) {
                    return emptyResponse();
                }
                CcId ccId;
                try {
                    ccId = new CcId(Integer.parseInt(ccArray[0]), Integer.parseInt(ccArray[1]), Integer.parseInt(ccArray[2]));
                } catch (NumberFormatException e) {
                    return emptyResponse();
                }

                // Only ads still present in storage can be streamed; an unknown CcId gives an
                // empty response.
                final Ad ad = FiveAdCore.getInstance().adManager.adStorage.getAd(ccId);
                if (ad == null) {
                    return emptyResponse();
                }

                FileInputStream fis;
                try {
                    fis = new FileInputStream(ad.movie.path);

                } catch (FileNotFoundException e) {
                    return emptyResponse();
                }

                // The opened file stream is handed to the WebView as the response body, with an
                // empty MIME type.
                return new WebResourceResponse("", "UTF-8", fis);
            }

            // JSON with any other "_" value, or none at all, ends here.
            return emptyResponse();
        }
    }
}
