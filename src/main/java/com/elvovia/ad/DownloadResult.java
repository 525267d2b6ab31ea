/*
 * Success flag with an optional error code. success carries no code and error always sets the flag
 * to false, so callers may test either field.
 */
package com.elvovia.ad;

/**
 * ダウンロードの結果です。
 */
final class DownloadResult {
    final boolean success;
    final FiveAdListener.ErrorCode errorCode;

    private DownloadResult(boolean success, FiveAdListener.ErrorCode errorCode) {
        this.success = success;
        this.errorCode = errorCode;
    }

    static DownloadResult success() {
        return new DownloadResult(true, null);
    }

    static DownloadResult error(FiveAdListener.ErrorCode errorCode) {
        return new DownloadResult(false, errorCode);
    }
}
