/*
 * Holds a parsed server reply: candidate ads, settings, per-slot score lists and placements; every
 * field except settings may be null.
 */
package com.elvovia.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * サーバから返ってきたJSONをパースした結果を格納します。
 */
final class AdResponse {
    /**
     * 広告候補のList
     */
    @Nullable
    List<Ad> ads;

    /**
     * 広告設定
     */
    @NonNull
    AdSettings settings;

    /**
     * スロットIDごとのスコア
     */
    @Nullable
    Map<String, List<AdScore>> scores;

    @Nullable
    List<Placement> placements;
}
