/*
 * App settings: its ID, the formats to request (every format by default), and a test flag.
 */
package com.elvovia.ad;

import java.util.EnumSet;
import java.util.Set;

/**
 * アプリの広告設定です。
 */
final class FiveAdConfig {
    final String appId;
    Set<FiveAdFormat> formats = EnumSet.allOf(FiveAdFormat.class);
    boolean isTest;

    FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
