/*
 * Runs one background worker that takes ads from AdQueue and makes sure each asset and resource of
 * the ad is in AdStorage, fetching missing ones through HttpClient. start and stop create and
 * interrupt that worker under a shared lock, and start never launches a second worker while the
 * previous one is alive. For each ad the worker calls download, then marks the ad complete in the
 * queue if it reports done, puts it back when interrupted, or re-adds it after a pause to retry.
 * Per-item done flags on the ad carry progress across retries, so a retry only handles what is
 * still missing.
 */
package com.elvovia.ad;

import java.net.HttpURLConnection;

/**
 * 広告候補の動画やスライドのダウンロードを行います。
 */
final class AdDownloader implements Downloader {
    private static final String TAG = Downloader.class.toString();
    /**
     * Pause before a failed ad goes back to the end of the queue, so a persistently failing ad is
     * retried about every three seconds plus its download time.
     */
    private static final long RETRY_INTERVAL_MILLIS = 3000;

    private final AdStorage storage;
    private final AdQueue queue;
    private final HttpClient httpClient;
    /**
     * Guards the thread field so concurrent start and stop calls see one consistent worker.
     */
    private final Object lock = new Object();

    /**
     * Current worker; start replaces it only once the previous one has died.
     */
    private Thread thread;

    public AdDownloader(AdStorage storage, AdQueue queue, HttpClient httpClient) {
        this.storage = storage;
        this.queue = queue;
        this.httpClient = httpClient;
    }

    /**
     * URLからリソースをダウンロードします。
     * @param url リソース取得先URL。
     * @return リソースのbyte配列。
     */
    private FetchResult<byte[]> fetch(String url) {
        // A transport failure maps to NETWORK_ERROR, and any status other than 200 maps to
        // INTERNAL_ERROR, even if the request went through.
        HttpResponse response = httpClient.get(url);
        if (!response.success) {
            return FetchResult.error(FiveAdListener.ErrorCode.NETWORK_ERROR);
        }
        if (response.status != HttpURLConnection.HTTP_OK) {
            // HTTPステータスが200以外の場合エラーを返す。
            return FetchResult.error(FiveAdListener.ErrorCode.INTERNAL_ERROR);
        }

        byte[] responseData;
        // A binary body wins over text, and text is converted with UTF-8; with neither set the
        // fetch still succeeds and carries null data on to saveAsset or saveResource.
        if (response.bytes != null) {
            responseData = response.bytes;
        } else if (response.text != null) {
            responseData = response.text.getBytes(Charsets.UTF_8);
        } else {
            responseData = null;
        }
        return FetchResult.success(responseData);
    }

    /**
     * 広告の動画やスライドなどのリソースをダウンロードします。
     * @param ad 対象の広告。
     * @return ダウンロード結果。
     */
    private DownloadResult download(Ad ad) {
        // Assets are handled before resources, and the first failing item ends the call with its
        // error, leaving later items untouched; e.g. asset 1 is done and asset 2 fails to fetch,
        // so NETWORK_ERROR returns and no resource is examined.
        for (Ad.Asset asset : ad.getAssets()) {
            final DownloadResult result;
            if (asset.done) {
                continue;
            } else if (storage.hasAsset(ad, asset)) {
                result = storage.loadAsset(ad, asset);
            } else {
                FetchResult<byte[]> fetchResult = fetch(asset.url);
                if (fetchResult.success) {
                    FetchResult<?> saveResult = storage.saveAsset(ad, asset, fetchResult.data);

                    if (saveResult.success) {
                        // Set only after both fetch and save succeed, so a retry skips this item.
                        asset.done = true;
                        result = DownloadResult.success();
                    } else {
                        result = DownloadResult.error(saveResult.errorCode);
                    }
                } else {
                    result = DownloadResult.error(fetchResult.errorCode);
                }
            }
            if (!result.success) {
                return result;
            }
        }

        // Same per-item steps as for assets, except that storage is keyed by the resource alone
        // rather than by ad and item.
        for (Ad.Resource resource : ad.getResources()) {
            final DownloadResult result;
            if (resource.done) {
                continue;
            } else if (storage.hasResource(resource)) {
                result = storage.loadResource(resource);
            } else {
                FetchResult<byte[]> fetchResult = fetch(resource.url);
                if (fetchResult.success) {
                    FetchResult<?> saveResult = storage.saveResource(resource, fetchResult.data);
                    if (saveResult.success) {
                        resource.done = true;
                        result = DownloadResult.success();
                    } else {
                        result = DownloadResult.error(saveResult.errorCode);
                    }
                } else {
                    result = DownloadResult.error(fetchResult.errorCode);
                }
            }
            if (!result.success) {
                return result;
            }
        }
        return DownloadResult.success();
    }

    /**
     * キュー内の広告をダウンロードするスレッドを開始します。
     */
    @Override
    public final void start() {
        synchronized (lock) {
            // A dead or never-started worker is replaced; a live one is left running, so repeated
            // start calls have no effect.
            if (thread == null || !thread.isAlive()) {
                thread = new Thread(new DownloadWorker());
                thread.start();
            }
        }
    }

    /**
     * ダウンロードスレッドを停止します。
     */
    @Override
    public final void stop() {
        synchronized (lock) {
            if (thread != null && thread.isAlive()) {
                // Interruption is the only stop signal; the worker sees it either as
                // InterruptedException from a blocking call or through the interrupted flag it
                // checks after download.
                thread.interrupt();
            }
        }
    }

    private final class DownloadWorker implements Runnable {
        @Override
        public final void run() {
            // Loops until interrupted, handling exactly one ad per pass.
            for (; ; ) {
                Ad ad = null;
                try {
                    ad = queue.take();
                    // The outcome is judged by ad.isDone() below rather than by the returned
                    // result.
                    download(ad);
                    if (ad.isDone()) {
                        queue.markComplete(ad);
                    } else if (Thread.currentThread().isInterrupted()) {
                        // ダウンロード途中でスレッドがinterruptされた場合、ダウンロード中の広告をキューに戻す。
                        queue.putBack(ad);
                        break;
                    } else {
                        // ダウンロードに失敗した広告は、間をおいてキューの末尾に戻し、再試行する。
                        Thread.sleep(RETRY_INTERVAL_MILLIS);
                        queue.add(ad);
                    }
                } catch (InterruptedException e) {
                    // ad is still null when take itself was interrupted, so there is nothing to
                    // return, and an ad that is done needs no requeue.
                    if (ad != null && !ad.isDone()) {
                        // ダウンロード途中でスレッドがinterruptされた場合、ダウンロード中の広告をキューに戻す。
                        queue.putBack(ad);
                    }
                    break;
                }
            }
        }
    }
}
