/*
 * Drives the WebView helper through its intercepting client. URL-encoded JSON commands on the
 * _fivewv_ path are answered from stored ads, and listener errors are recorded in errors.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewHelperTest {
    private final List<String> errors = new ArrayList<>();
    private FiveAdCore core;
    private InterceptingWebViewClient client;
    private WebView webView;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        core = FiveAdCore.initialize(context, new FiveAdConfig("app-1"),
                (slotId, errorCode, message) -> errors.add(slotId + " " + errorCode));
        AdWebViewHelper helper = new AdWebViewHelper();
        client = new InterceptingWebViewClient(helper, helper.interceptor);
        webView = new WebView(context);
    }

    private String read(String url) throws Exception {
        WebResourceResponse response = client.shouldInterceptRequest(webView, url);
        return new String(response.getData().readAllBytes(), Charsets.UTF_8);
    }

    private String request(String json) throws Exception {
        // The JSON command is URL-encoded and appended after _/_fivewv_/_ on any host.
        return read("http://player.test/_/_fivewv_/_" + Uri.encode(json));
    }

    @Test
    public void servesTheBestScoredAdAndItsMovie() throws Exception {
        LocalAdServer server = new LocalAdServer();
        server.files.put("/low", "low".getBytes());
        server.files.put("/best", "best-movie".getBytes());
        Ad low = server.ad(1, FiveAdFormat.INTERSTITIAL, "/low");
        Ad best = server.ad(2, FiveAdFormat.INTERSTITIAL, "/best");
        Ad otherFormat = server.ad(3, FiveAdFormat.IN_FEED, "/low");
        // Scores for slot-1 are 1, 5 and 9. The in-feed ad has the top score but must lose to
        // best, because the request asks for format 1, interstitial.
        core.cacheStore.putScores("slot-1", Arrays.asList(LocalAdServer.score(low.ccId, 1),
                LocalAdServer.score(best.ccId, 5), LocalAdServer.score(otherFormat.ccId, 9)));
        // Each ad is awaited before the next is queued, and then the server is stopped, so the
        // movie must come from the stored file.
        for (Ad ad : Arrays.asList(low, best, otherFormat)) {
            core.adQueue.add(ad);
            LocalAdServer.awaitComplete(core.adManager.adStorage, ad);
        }
        server.server.stop(0);
        FiveAd.getSingleton().setSoundEnabled(false);

        JSONObject json = new JSONObject(request("{\"_\":\"AdReq\",\"af\":1,\"sl\":\"slot-1\"}"));
        assertEquals(1000, json.getInt("mms"));
        assertEquals(320, json.getInt("mw"));
        assertEquals(180, json.getInt("mh"));
        // sn mirrors the sound flag set to false above.
        assertEquals(false, json.getBoolean("sn"));
        // m is a path on the same host, which the interceptor serves from the stored movie file.
        assertEquals("best-movie", read("http://player.test" + json.getString("m")));
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void answersEmptyOnErrorsAndPassesOtherUrls() throws Exception {
        // With no stored ads, the AdReq for slot-1 yields an empty body and one NO_AD error.
        assertEquals("", request("{\"_\":\"AdReq\",\"af\":1,\"sl\":\"slot-1\"}"));
        assertEquals(Collections.singletonList("slot-1 NO_AD"), errors);
        // An unknown format, a missing slot, a movie for an unknown CcId and broken JSON each give
        // an empty body without calling the listener, as the error count stays at one.
        assertEquals("", request("{\"_\":\"AdReq\",\"af\":99,\"sl\":\"slot-1\"}"));
        assertEquals("", request("{\"_\":\"AdReq\",\"af\":1}"));
        assertEquals("", request("{\"_\":\"Movie\",\"cc\":\"9-9-9\"}"));
        assertEquals("", request("{bad"));
        assertEquals(1, errors.size());
        // URLs outside the command path return null, so the WebView loads them itself.
        assertNull(client.shouldInterceptRequest(webView, "http://player.test/index.html"));
    }
}
