/*
 * Maps ads to files under one directory and keeps ads whose downloads finished, keyed by CcId.
 * Assets sit in a folder named by the ad's CcId and resources in one shared folder, each file
 * named by its encoded URL. A downloader can check, load or save each file, and fetchAd ranks
 * stored ads by slot scores from the cache store.
 */
package com.elvovia.ad;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 広告のファイルをフォルダに保存し、ダウンロード済みの広告を保持します。
 */
final class AdStorage {
    private final File dir;
    private final CacheStore cacheStore;
    private final Map<CcId, Ad> ads = new HashMap<>();

    AdStorage(File dir, CacheStore cacheStore) {
        this.dir = dir;
        this.cacheStore = cacheStore;
    }

    private File assetFile(Ad ad, Ad.Asset asset) {
        return new File(dir, ad.ccId + "/" + Uri.encode(asset.url));
    }

    private File resourceFile(Ad.Resource resource) {
        return new File(dir, "resources/" + Uri.encode(resource.url));
    }

    /**
     * ファイルに書き込み、そのパスを返します。
     */
    private static FetchResult<String> write(File file, byte[] data) {
        // Creates the ad or resources folder first, since FileOutputStream fails when the parent
        // directory is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return FetchResult.success(file.getPath());
        } catch (IOException e) {
            return FetchResult.error(FiveAdListener.ErrorCode.INTERNAL_ERROR);
        }
    }

    boolean hasAsset(Ad ad, Ad.Asset asset) {
        return assetFile(ad, asset).exists();
    }

    DownloadResult loadAsset(Ad ad, Ad.Asset asset) {
        asset.path = assetFile(ad, asset).getPath();
        asset.done = true;
        return DownloadResult.success();
    }

    FetchResult<String> saveAsset(Ad ad, Ad.Asset asset, byte[] data) {
        FetchResult<String> result = write(assetFile(ad, asset), data);
        // On a failed write, result.data is null, so the asset path becomes null. The done flag is
        // left to the caller.
        asset.path = result.data;
        return result;
    }

    boolean hasResource(Ad.Resource resource) {
        return resourceFile(resource).exists();
    }

    DownloadResult loadResource(Ad.Resource resource) {
        resource.path = resourceFile(resource).getPath();
        resource.done = true;
        return DownloadResult.success();
    }

    FetchResult<String> saveResource(Ad.Resource resource, byte[] data) {
        FetchResult<String> result = write(resourceFile(resource), data);
        resource.path = result.data;
        return result;
    }

    /**
     * ダウンロードが完了した広告を保持します。
     */
    synchronized void putAd(Ad ad) {
        ads.put(ad.ccId, ad);
    }

    /**
     * ダウンロード済みの広告を返します。
     */
    synchronized Ad getAd(CcId ccId) {
        return ads.get(ccId);
    }

    /**
     * 指定フォーマットのダウンロード済み広告のうち、スロットのスコアが最も高いものを返します。
     */
    synchronized AdResult<Ad> fetchAd(FiveAdFormat format, String slotId) {
        Map<CcId, Integer> scores = cacheStore.getScores(slotId);
        Ad best = null;
        if (scores != null) {
            for (Ad ad : ads.values()) {
                Integer score = scores.get(ad.ccId);
                // Keeps the highest score, and on a tie the ad met first in HashMap order wins.
                // Ads of another format, or with no score for this slot, are skipped.
                if (ad.format == format && score != null && (best == null || score > scores.get(best.ccId))) {
                    best = ad;
                }
            }
        }
        return best == null ? AdResult.<Ad>error(FiveAdListener.ErrorCode.NO_AD) : AdResult.success(best);
    }
}
