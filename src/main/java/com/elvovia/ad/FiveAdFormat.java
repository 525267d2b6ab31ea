/*
 * Ad formats with the integer codes sent in request parameters. fromInt maps a code back to its
 * format and throws JSONException for any other code.
 */
package com.elvovia.ad;

import org.json.JSONException;

/**
 * 広告フォーマットです。
 */
enum FiveAdFormat {
    INTERSTITIAL(1),
    IN_FEED(2);

    private final int value;

    FiveAdFormat(int value) {
        this.value = value;
    }

    int toInt() {
        return value;
    }

    static FiveAdFormat fromInt(int value) throws JSONException {
        for (FiveAdFormat format : values()) {
            if (format.value == value) {
                return format;
            }
        }
        throw new JSONException("unknown format " + value);
    }
}
