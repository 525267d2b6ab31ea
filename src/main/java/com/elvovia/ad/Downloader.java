/*
 * Start and stop contract for the background ad downloader.
 */
package com.elvovia.ad;

/**
 * 広告のダウンロードを行うインタフェースです。
 */
interface Downloader {
    void start();

    void stop();
}
