/*
 * Immutable status and body of one request. As HttpClient builds it, bytes is set only for status
 * 200.
 */
package com.elvovia.ad;

/**
 * HTTPレスポンスです。successはリクエストが応答を得た場合にtrue。
 */
final class HttpResponse {
    final boolean success;
    final int status;
    final byte[] bytes;
    String text;

    HttpResponse(boolean success, int status, byte[] bytes) {
        this.success = success;
        this.status = status;
        this.bytes = bytes;
    }
}
