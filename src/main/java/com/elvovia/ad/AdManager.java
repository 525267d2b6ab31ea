/*
 * Pairs the storage of downloaded ads with the listener that receives the app's ad errors.
 */
package com.elvovia.ad;

/**
 * ダウンロード済みの広告とアプリのリスナーをまとめます。
 */
final class AdManager {
    final AdStorage adStorage;
    final FiveAdListener eventListener;

    AdManager(AdStorage adStorage, FiveAdListener eventListener) {
        this.adStorage = adStorage;
        this.eventListener = eventListener;
    }
}
