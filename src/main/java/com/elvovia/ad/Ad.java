/*
 * An ad candidate with its identity, format, size and downloadable files, split into per-ad assets
 * and resources that are shared across ads by URL. Storage code sets each file's path and done
 * flag, and isDone reads those flags.
 */
package com.elvovia.ad;

import java.util.ArrayList;
import java.util.List;

/**
 * 広告候補です。
 */
final class Ad {
    CcId ccId;
    String type;
    int adType;
    FiveAdFormat format;
    Long movieMaxSize;
    Size size;

    /**
     * 動画ファイルのアセット。assetsにも含まれます。
     */
    Asset movie;

    final List<Asset> assets = new ArrayList<>();
    final List<Resource> resources = new ArrayList<>();

    static final class Size {
        int width;
        int height;
    }

    /**
     * 広告ごとのファイル。
     */
    static final class Asset {
        String url;
        boolean done;
        String path;
    }

    /**
     * URLごとに広告間で共有されるファイル。
     */
    static final class Resource {
        String url;
        boolean done;
        String path;
    }

    List<Asset> getAssets() {
        return assets;
    }

    List<Resource> getResources() {
        return resources;
    }

    /**
     * すべてのアセットとリソースのダウンロードが済んでいればtrue。
     */
    boolean isDone() {
        // If both lists are empty, the loops are skipped and the ad counts as done.
        for (Asset asset : assets) {
            if (!asset.done) {
                return false;
            }
        }
        for (Resource resource : resources) {
            if (!resource.done) {
                return false;
            }
        }
        return true;
    }
}
