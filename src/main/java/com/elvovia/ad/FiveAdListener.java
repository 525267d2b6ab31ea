/*
 * Callback the app implements to learn of ad errors by slot, with error codes that carry integer
 * values. The message may be null.
 */
package com.elvovia.ad;

import android.support.annotation.Nullable;

/**
 * アプリが実装する広告イベントのリスナーです。
 */
interface FiveAdListener {
    enum ErrorCode {
        NETWORK_ERROR(1),
        NO_AD(2),
        INTERNAL_ERROR(3);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        int toInt() {
            return value;
        }
    }

    void onAdError(String slotId, ErrorCode errorCode, @Nullable String message);
}
