/*
 * Keeps two in-memory tables, a timestamp per ad CcId and a score per CcId within each slot id,
 * and converts them to and from a line-based text form. toString writes timestamp lines, a blank
 * line, then score lines, and load reads the same shape back after clearing both tables. gc drops
 * entries for CcIds outside the active set and removes slots that end up empty. Every public
 * method is synchronized on the instance, so no two threads touch the tables at once through these
 * methods.
 */
package com.elvovia.ad;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 広告ごとのタイムスタンプとスロットごとのスコアをメモリ上に保持します。
 */
class InMemoryCacheStore implements CacheStore {

    private static final String TAG = InMemoryCacheStore.class.getName();

    private final Map<CcId, Long> timestamps;
    private final Map<String, Map<CcId, Integer>> scores;

    InMemoryCacheStore() {
        this.timestamps = new HashMap<>();
        this.scores = new HashMap<>();
    }

    /**
     * 指定されたCcIdの集合に含まれないキーをmapから削除。
     */
    private static void removeStale(Collection<CcId> ccIds, Map<CcId, ?> map) {
        // Stale keys are collected first and removed afterwards through the keySet view, which
        // deletes from the backing map; removing inside the loop would break the iteration with
        // ConcurrentModificationException.
        final Collection<CcId> ccKeys = map.keySet();
        final Set<CcId> staleKeys = new HashSet<>();
        for (CcId ccId : ccKeys) {
            if (!ccIds.contains(ccId)) {
                staleKeys.add(ccId);
            }
        }
        ccKeys.removeAll(staleKeys);
    }

    /**
     * CcIdに対応するタイムスタンプを返します。
     */
    @Override
    public final synchronized Long getTimestamp(CcId ccId) {
        return timestamps.get(ccId);
    }

    /**
     * スロットIDに対応する広告スコアを返します。
     */
    @Override
    public final synchronized Map<CcId, Integer> getScores(String slotId) {
        // Returns the stored inner map itself, not a copy, or null for an unknown slot.
        return scores.get(slotId);
    }

    /**
     * CcIdに対応するタイムスタンプを保存します。
     */
    @Override
    public final synchronized void putTimestamp(CcId ccId, Long timestamp) {
        timestamps.put(ccId, timestamp);
    }

    /**
     * スコアの配列を保存します。
     */
    @Override
    public final synchronized void putScores(String slotId, List<AdScore> scores) {
        // The slot's previous scores are replaced entirely rather than merged; if the list names a
        // CcId twice, the later score wins.
        Map<CcId, Integer> candidateScores = new HashMap<>();
        for (AdScore score : scores) {
            candidateScores.put(score.ccId, score.score);
        }
        this.scores.put(slotId, candidateScores);
    }

    /**
     * 指定されたCcIdに含まれない広告のデータを削除します。
     */
    @Override
    public final synchronized void gc(Collection<CcId> ccIds) {
        removeStale(ccIds, this.timestamps);

        // Example: with active set {x}, slot "A" holding x and y keeps only x, while slot "B"
        // holding only y becomes empty and is dropped.
        Collection<Map.Entry<String, Map<CcId, Integer>>> slots = this.scores.entrySet();
        Set<String> staleSlotIds = new HashSet<>();
        for (Map.Entry<String, Map<CcId, Integer>> slot : slots) {
            removeStale(ccIds, slot.getValue());
            if (slot.getValue().isEmpty()) {
                staleSlotIds.add(slot.getKey());
            }
        }
        // Empty slots are removed after the loop for the same iteration reason as in removeStale.
        this.scores.keySet().removeAll(staleSlotIds);
    }

    /**
     * 文字列を読み込み、永続化データを復元します。
     */
    @Override
    public final synchronized void load(String serializedString) {
        // Existing data is cleared even when the input is null or empty, so load always replaces
        // and never merges.
        timestamps.clear();
        scores.clear();

        if (serializedString == null || serializedString.equals("")) return;

        // Each blank line advances the section: phase 0 reads campaign,version,creative,timestamp,
        // phase 1 reads slot,campaign,version,creative,score, and lines after a second blank line
        // are ignored; e.g. "1,2,3,100\n\ns1,1,2,3,7\n" loads timestamp 100 for (1,2,3) and score
        // 7 for (1,2,3) in slot s1.
        String[] lines = serializedString.split("\n");
        int phase = 0;
        for (String line : lines) {
            if (line.equals("")) {
                phase++;
                continue;
            }
            switch (phase) {
                case 0: {
                    final String[] cols = line.split(",");
                    // Lines with another column count are skipped, as are lines whose numbers fail
                    // to parse; whitespace around each column is trimmed.
                    if (cols.length == 4) {
                        try {
                            final int c = Integer.parseInt(cols[0].trim());
                            final int v = Integer.parseInt(cols[1].trim());
                            final int s = Integer.parseInt(cols[2].trim());
                            final long ts = Long.parseLong(cols[3].trim());
                            timestamps.put(new CcId(c, v, s), ts);
                        } catch (NumberFormatException e) {
                            // フォーマットが不正な場合は読み捨てる。
                        }
                    }
                    break;
                }
                case 1: {
                    final String[] cols = line.split(",");
                    // A slot id containing a comma yields more than five columns, so such a line
                    // written by toString is dropped on reload.
                    if (cols.length == 5) {
                        try {
                            String slotId = cols[0].trim();
                            final int c = Integer.parseInt(cols[1].trim());
                            final int v = Integer.parseInt(cols[2].trim());
                            final int s = Integer.parseInt(cols[3].trim());
                            final int score = Integer.parseInt(cols[4].trim());
                            if (!this.scores.containsKey(slotId)) {
                                this.scores.put(slotId, new HashMap<CcId, Integer>());
                            }
                            this.scores.get(slotId).put(new CcId(c, v, s), score);
                        } catch (NumberFormatException e) {
                            // フォーマットが不正な場合は読み捨てる。
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * 永続化データを文字列化します。
     */
    @Override
    public synchronized String toString() {
        // Each timestamp line ends in "\n" and one more "\n" follows, giving the blank separator
        // load expects; with no timestamps the text starts with that blank line, which load reads
        // as a direct move to the score section.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<CcId, Long> entry : timestamps.entrySet()) {
            CcId ccId = entry.getKey();
            sb.append(ccId.campaignId);
            sb.append(',');
            sb.append(ccId.version);
            sb.append(',');
            sb.append(ccId.creativeId);
            sb.append(',');
            sb.append(entry.getValue().toString());
            sb.append('\n');
        }
        sb.append("\n");
        for (Map.Entry<String, Map<CcId, Integer>> entry : scores.entrySet()) {
            String slotId = entry.getKey();
            for (Map.Entry<CcId, Integer> e : entry.getValue().entrySet()) {
                CcId ccId = e.getKey();
                sb.append(slotId);
                sb.append(',');
                sb.append(ccId.campaignId);
                sb.append(',');
                sb.append(ccId.version);
                sb.append(',');
                sb.append(ccId.creativeId);
                sb.append(',');
                sb.append(e.getValue().toString());
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
