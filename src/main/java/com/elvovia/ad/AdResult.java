/*
 * Holds either an ad or an error code, and is built only through success or error. hasError tests
 * the code alone, so success with a null ad still counts as success.
 */
package com.elvovia.ad;

/**
 * 広告の取得結果です。
 */
final class AdResult<T> {
    final T ad;
    final FiveAdListener.ErrorCode errorCode;

    private AdResult(T ad, FiveAdListener.ErrorCode errorCode) {
        this.ad = ad;
        this.errorCode = errorCode;
    }

    static <T> AdResult<T> success(T ad) {
        return new AdResult<>(ad, null);
    }

    static <T> AdResult<T> error(FiveAdListener.ErrorCode errorCode) {
        return new AdResult<>(null, errorCode);
    }

    boolean hasError() {
        return errorCode != null;
    }
}
