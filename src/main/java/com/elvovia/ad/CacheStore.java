/*
 * Contract for keeping per-ad timestamps and per-slot scores keyed by CcId, pruning entries
 * outside an active set, and turning all data into a string and back through toString and load.
 */
package com.elvovia.ad;

import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * キャッシュデータのストレージを表すインタフェースです。
 */
interface CacheStore {
    @Nullable Long getTimestamp(CcId ccId);

    @Nullable Map<CcId, Integer> getScores(String slotId);

    void putTimestamp(CcId ccId, Long timestamp);

    void putScores(String slotId, List<AdScore> scores);

    void gc(Collection<CcId> activeCandidates);

    void load(String serializedString);

    @Override
    String toString();
}
