/*
 * Blocking deque of ads awaiting download. add appends to the tail and take blocks on the head.
 * putBack returns an unfinished ad to the head so it is taken next. markComplete hands a finished
 * ad to storage rather than back to the queue.
 */
package com.elvovia.ad;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * ダウンロード待ちの広告のキューです。
 */
final class AdQueue {
    private final BlockingDeque<Ad> ads = new LinkedBlockingDeque<>();
    private final AdStorage storage;

    AdQueue(AdStorage storage) {
        this.storage = storage;
    }

    void add(Ad ad) {
        ads.addLast(ad);
    }

    /**
     * 広告が入るまで待ち、先頭の広告を取り出します。
     */
    Ad take() throws InterruptedException {
        return ads.takeFirst();
    }

    /**
     * ダウンロードが終わらなかった広告を先頭に戻します。
     */
    void putBack(Ad ad) {
        ads.addFirst(ad);
    }

    /**
     * ダウンロードが完了した広告をストレージに渡します。
     */
    void markComplete(Ad ad) {
        storage.putAd(ad);
    }
}
