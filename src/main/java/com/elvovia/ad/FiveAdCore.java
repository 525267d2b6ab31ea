/*
 * Builds and wires the library parts on each initialize call: an in-memory cache store, file
 * storage under the app cache, the download queue with a started downloader, the URL builder and
 * the ad manager. The latest instance is kept in a static field guarded by the class lock.
 */
package com.elvovia.ad;

import android.content.Context;

import java.io.File;

/**
 * ライブラリの部品を生成して保持します。
 */
final class FiveAdCore {
    private static FiveAdCore instance;

    final AdManager adManager;
    final CacheStore cacheStore;
    final AdQueue adQueue;
    final UrlBuilder urlBuilder;

    private FiveAdCore(Context context, FiveAdConfig config, FiveAdListener listener) {
        cacheStore = new InMemoryCacheStore();
        AdStorage adStorage = new AdStorage(new File(context.getCacheDir(), "fivead"), cacheStore);
        adQueue = new AdQueue(adStorage);
        new AdDownloader(adStorage, adQueue, new HttpClient()).start();
        urlBuilder = new FiveUrlBuilder(context, config, new DeviceInfo(context), new LocationProvider(context));
        adManager = new AdManager(adStorage, listener);
    }

    /**
     * ライブラリを開始します。アプリの起動時に一度呼びます。
     */
    static synchronized FiveAdCore initialize(Context context, FiveAdConfig config, FiveAdListener listener) {
        instance = new FiveAdCore(context, config, listener);
        return instance;
    }

    /**
     * Returns null before the first initialize.
     */
    static synchronized FiveAdCore getInstance() {
        return instance;
    }
}
