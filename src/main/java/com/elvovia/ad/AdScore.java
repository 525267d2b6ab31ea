/*
 * Pairs a creative's CcId with its integer score; toString renders both as AdScore{ccId=...,
 * score=...}.
 */
package com.elvovia.ad;

import android.support.annotation.NonNull;

/**
 * 広告スコアです。
 */
final class AdScore {
    @NonNull
    CcId ccId;

    @NonNull
    Integer score;

    @Override
    public final String toString() {
        return "AdScore{" +
                "ccId=" + ccId +
                ", score=" + score +
                '}';
    }
}
