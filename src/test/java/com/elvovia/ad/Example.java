/*
 * Runs the library end to end as an app would. It initializes the core, queues an ad from a local
 * server with a score for slot-1, and waits until the ad is stored. It then issues the AdReq and
 * movie requests through the intercepting client and prints the results and the ad request URL.
 */
package com.elvovia.ad;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 例: アプリとしてライブラリを開始し、ローカルの広告サーバから広告をダウンロードして、
 * プレイヤーのページと同じ順にWebViewから要求します。実行: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FiveAdCore core = FiveAdCore.initialize(context, new FiveAdConfig("example-app"),
                (slotId, errorCode, message) -> System.out.println("onAdError " + slotId + " " + errorCode));

        LocalAdServer server = new LocalAdServer();
        // Zero-filled bodies of fixed sizes; only their lengths matter, so the movie line prints
        // 123456 bytes.
        server.files.put("/movie.mp4", new byte[123456]);
        server.files.put("/endcard.png", new byte[2048]);
        Ad ad = server.ad(1, FiveAdFormat.INTERSTITIAL, "/movie.mp4", "/endcard.png");
        core.adQueue.add(ad);
        core.cacheStore.putScores("slot-1", Collections.singletonList(LocalAdServer.score(ad.ccId, 10)));
        LocalAdServer.awaitComplete(core.adManager.adStorage, ad);
        // With the server stopped, the later requests must be served from storage.
        server.server.stop(0);

        AdWebViewHelper helper = new AdWebViewHelper();
        InterceptingWebViewClient client = new InterceptingWebViewClient(helper, helper.interceptor);
        WebView webView = new WebView(context);
        String adReq = new String(client.shouldInterceptRequest(webView, "http://player.example/_/_fivewv_/_"
                + Uri.encode("{\"_\":\"AdReq\",\"af\":1,\"sl\":\"slot-1\"}")).getData().readAllBytes(), Charsets.UTF_8);
        System.out.println("AdReq: " + adReq);
        String movieUrl = "http://player.example" + new JSONObject(adReq).getString("m");
        System.out.println("movie: " + client.shouldInterceptRequest(webView, movieUrl).getData().readAllBytes().length + " bytes");
        // Only prints the built URL; no request is sent.
        System.out.println("ad request URL: " + core.urlBuilder.buildAdUrl(Collections.singleton(ad.ccId)));
    }
}
