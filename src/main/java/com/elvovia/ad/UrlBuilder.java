/*
 * Builds the ad server URLs: error reports with an optional slot, beacon requests for one ad with
 * extra parameters, and ad fetches for a set of candidate CcIds.
 */
package com.elvovia.ad;

import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Map;

/**
 * 広告サーバのURLをつくるインタフェースです。
 */
interface UrlBuilder {
    String buildErrorUrl(@Nullable String slotId, FiveAdListener.ErrorCode errorCode);

    String buildRequestUrl(String beaconUrl, AdRequestParams requestParams,
                           String slotId, boolean includeVolume, int placementType,
                           @Nullable Map<String, String> extraParams);

    String buildAdUrl(Collection<CcId> candidates);
}
