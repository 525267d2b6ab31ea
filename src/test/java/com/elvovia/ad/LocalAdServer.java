/*
 * Serves registered byte arrays over loopback HTTP for tests and counts requests per path. It also
 * builds Ad and AdScore fixtures whose URLs point at that server. Tests fill files, build ads with
 * ad(), then poll AdStorage with awaitComplete.
 */
package com.elvovia.ad;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * テスト用の広告サーバ: 127.0.0.1の空きポートで登録されたファイルを返し、パスごとの取得回数を数えます。
 */
final class LocalAdServer {
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, Integer> hits = new ConcurrentHashMap<>();
    final HttpServer server;

    LocalAdServer() throws IOException {
        // Port 0 lets the OS choose a free port, which url() reads back after creation.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            // Counted before the lookup, so unregistered paths that get a 404 are counted too; two
            // fetches of one path leave 2.
            hits.merge(path, 1, Integer::sum);
            final byte[] body = files.get(path);
            // A length of -1 tells HttpServer that no body follows, as in the 404 case.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * このサーバのmovieを動画に、resourcesをリソースに持つ320x180の広告。
     */
    Ad ad(int creativeId, FiveAdFormat format, String movie, String... resources) {
        Ad ad = new Ad();
        ad.ccId = new CcId(1, 1, creativeId);
        ad.format = format;
        ad.movieMaxSize = 1000L;
        ad.size = new Ad.Size();
        ad.size.width = 320;
        ad.size.height = 180;
        ad.movie = new Ad.Asset();
        ad.movie.url = url(movie);
        // The movie asset is also added to assets.
        ad.assets.add(ad.movie);
        for (String path : resources) {
            Ad.Resource resource = new Ad.Resource();
            resource.url = url(path);
            ad.resources.add(resource);
        }
        return ad;
    }

    static AdScore score(CcId ccId, int value) {
        AdScore score = new AdScore();
        score.ccId = ccId;
        score.score = value;
        return score;
    }

    /**
     * 広告がダウンロードを終えてストレージに入るまで、最大10秒待ちます。
     */
    static void awaitComplete(AdStorage storage, Ad ad) throws InterruptedException {
        // Compares by reference, and after 1000 tries of 10 ms it returns without failing, so
        // callers must check the result themselves.
        for (int i = 0; i < 1000 && storage.getAd(ad.ccId) != ad; i++) {
            Thread.sleep(10);
        }
    }
}
