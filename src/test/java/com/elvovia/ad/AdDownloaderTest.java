/*
 * Runs the real downloader against a local HTTP server and cache-directory storage. The tests
 * check that stored and shared files are reused, that failed ads stay out of storage while later
 * ads proceed, that failures are retried, and that stop returns an unfinished ad to the queue.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdDownloaderTest {
    private LocalAdServer server;
    private AdStorage storage;
    private AdQueue queue;
    private AdDownloader downloader;

    @Before
    public void setUp() throws Exception {
        server = new LocalAdServer();
        server.files.put("/m1", "movie-1".getBytes());
        server.files.put("/m2", "movie-2".getBytes());
        server.files.put("/r", "shared".getBytes());
        storage = new AdStorage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "ads"), new InMemoryCacheStore());
        queue = new AdQueue(storage);
        downloader = new AdDownloader(storage, queue, new HttpClient());
        downloader.start();
    }

    @After
    public void tearDown() {
        downloader.stop();
        server.server.stop(0);
    }

    @Test
    public void downloadsQueuedAdsAndLoadsWhatIsStored() throws Exception {
        Ad first = server.ad(1, FiveAdFormat.INTERSTITIAL, "/m1", "/r");
        Ad second = server.ad(2, FiveAdFormat.INTERSTITIAL, "/m2", "/r");
        queue.add(first);
        queue.add(second);
        // Only the second ad is awaited. The assertion on the first relies on ads being handled in
        // queue order.
        LocalAdServer.awaitComplete(storage, second);
        assertSame(first, storage.getAd(first.ccId));
        assertArrayEquals("movie-2".getBytes(), Files.readAllBytes(new File(second.movie.path).toPath()));
        assertArrayEquals("shared".getBytes(), Files.readAllBytes(new File(first.resources.get(0).path).toPath()));
        // Both ads list /r, yet the server saw it once, so the second ad reused the stored
        // resource file.
        assertEquals(Integer.valueOf(1), server.hits.get("/r"));

        // A fresh Ad with the same CcId and URLs maps to the same files, so it completes from
        // disk. Its movie path equals the first one, and neither URL is requested again.
        Ad again = server.ad(1, FiveAdFormat.INTERSTITIAL, "/m1", "/r");
        queue.add(again);
        LocalAdServer.awaitComplete(storage, again);
        assertEquals(first.movie.path, again.movie.path);
        assertEquals(Integer.valueOf(1), server.hits.get("/m1"));
        assertEquals(Integer.valueOf(1), server.hits.get("/r"));
    }

    @Test
    public void failedAdsStayUnfinishedAndTheWorkerGoesOn() throws Exception {
        final int closedPort;
        // Binding port 0 and then closing the socket yields a local port with most likely no
        // listener, so the refused ad's request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Ad missing = server.ad(1, FiveAdFormat.INTERSTITIAL, "/none");
        Ad refused = server.ad(2, FiveAdFormat.INTERSTITIAL, "/m2");
        refused.movie.url = "http://127.0.0.1:" + closedPort + "/m2";
        Ad good = server.ad(3, FiveAdFormat.INTERSTITIAL, "/m2", "/r");
        queue.add(missing);
        queue.add(refused);
        queue.add(good);
        LocalAdServer.awaitComplete(storage, good);
        assertFalse(missing.isDone() || refused.isDone());
        assertNull(storage.getAd(missing.ccId));
        assertNull(storage.getAd(refused.ccId));
    }

    @Test
    public void failedAdIsTriedAgainLater() throws Exception {
        Ad later = server.ad(1, FiveAdFormat.INTERSTITIAL, "/later");
        queue.add(later);
        // Polls until the first attempt has hit the server, then adds the file. That attempt fails
        // and a later one succeeds, and two hits prove the retry.
        while (!server.hits.containsKey("/later")) {
            Thread.sleep(10);
        }
        server.files.put("/later", "movie".getBytes());
        LocalAdServer.awaitComplete(storage, later);
        assertSame(later, storage.getAd(later.ccId));
        assertEquals(Integer.valueOf(2), server.hits.get("/later"));
    }

    @Test(timeout = 10000)
    public void stopPutsTheUnfinishedAdBack() throws Exception {
        final CountDownLatch requested = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        // The handler signals when the request arrives and holds its reply until stop has been
        // called, so the ad is mid-download when the downloader stops.
        server.server.createContext("/slow", exchange -> {
            requested.countDown();
            try {
                stopped.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        Ad slow = server.ad(1, FiveAdFormat.INTERSTITIAL, "/slow");
        queue.add(slow);
        requested.await();
        downloader.stop();
        stopped.countDown();
        // take would block if the ad had not been put back, and the ten-second test timeout turns
        // that into a failure.
        assertSame(slow, queue.take());
    }
}
