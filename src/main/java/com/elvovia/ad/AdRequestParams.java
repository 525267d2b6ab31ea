/*
 * Immutable bundle of an ad, its format and an index, passed to the builder of beacon request
 * URLs.
 */
package com.elvovia.ad;

/**
 * ビーコンURLに載せる広告のパラメータです。
 */
final class AdRequestParams {
    final Ad ad;
    final FiveAdFormat format;
    final int index;

    AdRequestParams(Ad ad, FiveAdFormat format, int index) {
        this.ad = ad;
        this.format = format;
        this.index = index;
    }
}
