package com.elvovia.ad;

/**
 * 広告設定です。
 */
final class AdSettings {
}
