/*
 * Checks timestamps and per-slot scores in the in-memory cache store, including gc, a text round
 * trip, and loading that skips bad lines.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class InMemoryCacheStoreTest {
    private final CcId a = new CcId(1, 2, 3);
    private final CcId b = new CcId(4, 5, 6);

    @Test
    public void keepsGcsAndRoundTrips() {
        InMemoryCacheStore store = new InMemoryCacheStore();
        store.putTimestamp(a, 100L);
        store.putTimestamp(b, 200L);
        store.putScores("s1", Arrays.asList(LocalAdServer.score(a, 10), LocalAdServer.score(b, 20)));
        store.putScores("s2", Collections.singletonList(LocalAdServer.score(b, 30)));
        assertEquals(Long.valueOf(200), store.getTimestamp(b));
        assertEquals(Integer.valueOf(20), store.getScores("s1").get(b));

        // gc keeps only the given CcIds. b's timestamp and score are removed, and s2, left with no
        // scores, is dropped.
        store.gc(Collections.singleton(a));
        assertNull(store.getTimestamp(b));
        assertEquals(Collections.singletonMap(a, 10), store.getScores("s1"));
        assertNull(store.getScores("s2"));

        InMemoryCacheStore loaded = new InMemoryCacheStore();
        // Feeding toString output to load restores the kept entries.
        loaded.load(store.toString());
        assertEquals(Long.valueOf(100), loaded.getTimestamp(a));
        assertEquals(Collections.singletonMap(a, 10), loaded.getScores("s1"));
    }

    @Test
    public void loadSkipsMalformedLines() {
        InMemoryCacheStore store = new InMemoryCacheStore();
        // A line holds four comma fields for a timestamp or five for a slot score. The
        // non-numeric, short and empty lines are skipped, leaving one valid line of each kind.
        store.load("1,2,3,100\nx,5,6,200\n4,5,6\n\ns1,1,2,3,10\ns1,4,5,6,x\ns2,4,5,6\n");
        assertEquals(Long.valueOf(100), store.getTimestamp(a));
        assertNull(store.getTimestamp(b));
        assertEquals(Collections.singletonMap(a, 10), store.getScores("s1"));
        assertNull(store.getScores("s2"));
    }
}
