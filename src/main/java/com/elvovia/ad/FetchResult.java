/*
 * Outcome carrying data on success or an error code on failure. The error factory leaves data
 * null, which AdStorage copies into a file's path when a write fails.
 */
package com.elvovia.ad;

/**
 * 取得や保存の結果です。
 */
final class FetchResult<T> {
    final boolean success;
    final T data;
    final FiveAdListener.ErrorCode errorCode;

    private FetchResult(boolean success, T data, FiveAdListener.ErrorCode errorCode) {
        this.success = success;
        this.data = data;
        this.errorCode = errorCode;
    }

    static <T> FetchResult<T> success(T data) {
        return new FetchResult<>(true, data, null);
    }

    static <T> FetchResult<T> error(FiveAdListener.ErrorCode errorCode) {
        return new FetchResult<>(false, null, errorCode);
    }
}
