/*
 * Immutable pair of the build type string and whether ad tracking is limited.
 */
package com.elvovia.ad;

/**
 * 端末の種別とトラッキング拒否の設定です。
 */
final class ClientInfo {
    final String type;
    final boolean noTracking;

    ClientInfo(String type, boolean noTracking) {
        this.type = type;
        this.noTracking = noTracking;
    }
}
