/*
 * Builds three kinds of server URLs: the ad request URL carrying device details, enabled formats
 * and the current candidate ids; beacon URLs whose path the caller supplies, describing one ad in
 * a slot; and error beacon URLs carrying an error code. All three share platform, device type,
 * client type, package name, app id and volume parameters, read from DeviceInfo, the Context and
 * FiveAdConfig. Values are added through Uri.Builder, which percent-encodes them.
 */
package com.elvovia.ad;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * 広告サーバのURLをつくるクラス。
 */
class FiveUrlBuilder implements UrlBuilder {
    private static final String TAG = FiveUrlBuilder.class.toString();

    private final FiveAdConfig config;
    private final DeviceInfo deviceInfo;
    private final LocationProvider locationProvider;
    private final Context context;

    public FiveUrlBuilder(Context context, FiveAdConfig config, DeviceInfo deviceInfo, LocationProvider locationProvider) {
        this.context = context;
        this.config = config;
        this.deviceInfo = deviceInfo;
        this.locationProvider = locationProvider;
    }

    /**
     * Joins each CcId as campaign-version-creative, separated by commas with none trailing;
     * (1,2,3) and (4,5,6) give "1-2-3,4-5-6", and an empty collection gives "".
     */
    private static String buildCcParam(Collection<CcId> candidates) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (CcId candidate : candidates) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(",");
            }
            sb.append(candidate.campaignId);
            sb.append("-");
            sb.append(candidate.version);
            sb.append("-");
            sb.append(candidate.creativeId);
        }
        return sb.toString();
    }

    @Override
    public final String buildErrorUrl(@Nullable String slotId, FiveAdListener.ErrorCode errorCode) {
        String pkgName = context.getPackageName();
        Uri.Builder uriBuilder = Uri.parse("http://beacon.adserver.example").buildUpon();
        uriBuilder.path("err");
        // The error code is sent as its integer value in "c", while in buildRequestUrl "c" carries
        // the creative id instead.
        uriBuilder.appendQueryParameter("c", "" + errorCode.toInt());
        uriBuilder.appendQueryParameter("sv", "20170118");
        uriBuilder.appendQueryParameter("pv", deviceInfo.getPlatformVersion());
        uriBuilder.appendQueryParameter("dt", "Android");
        uriBuilder.appendQueryParameter("ty", deviceInfo.getClientInfo().type);
        uriBuilder.appendQueryParameter("s", pkgName);
        uriBuilder.appendQueryParameter("i", config.appId);
        // A null slot omits "sl" entirely rather than sending an empty value.
        if (slotId != null) {
            uriBuilder.appendQueryParameter("sl", slotId);
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale, e.g. volume 0.5
        // is sent as "0.500", not "0,500".
        uriBuilder.appendQueryParameter("v", String.format(Locale.US, "%.3f", deviceInfo.getVolume()));

        return uriBuilder.toString();
    }

    @Override
    public final String buildRequestUrl(String beaconUrl, AdRequestParams requestParams,
                                        String slotId, boolean includeVolume, int placementType,
                                        @Nullable Map<String, String> extraParams) {
        // requestParams.ad and requestParams.format must be set, since both are dereferenced below
        // without checks.
        Ad ad = requestParams.ad;
        FiveAdFormat format = requestParams.format;
        String pkgName = context.getPackageName();

        Uri.Builder bld = Uri.parse("http://beacon.adserver.example").buildUpon();
        // beaconUrl becomes the whole path, so it names the endpoint that receives this beacon.
        bld.path(beaconUrl);
        bld.appendQueryParameter("sv", "20170118");
        bld.appendQueryParameter("pv", deviceInfo.getPlatformVersion());
        bld.appendQueryParameter("t", ad.type);
        bld.appendQueryParameter("at", ad.adType + "");
        bld.appendQueryParameter("a", ad.ccId.campaignId + "");
        bld.appendQueryParameter("av", ad.ccId.version + "");
        bld.appendQueryParameter("c", ad.ccId.creativeId + "");
        bld.appendQueryParameter("af", format.toInt() + "");
        bld.appendQueryParameter("dt", "Android");
        bld.appendQueryParameter("ty", deviceInfo.getClientInfo().type);
        bld.appendQueryParameter("s", pkgName);
        bld.appendQueryParameter("i", config.appId);
        bld.appendQueryParameter("sl", slotId);
        // With includeVolume false the parameter is still sent, as "0.000".
        bld.appendQueryParameter("v", String.format(Locale.US, "%.3f", includeVolume ? deviceInfo.getVolume() : 0.0));
        bld.appendQueryParameter("pt", String.valueOf(placementType));
        bld.appendQueryParameter("it", requestParams.index + "");
        if (extraParams != null) {
            // Extra entries follow the fixed ones; a key repeating a fixed name adds a second
            // parameter instead of replacing the first.
            for (Map.Entry<String, String> e : extraParams.entrySet()) {
                bld.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return bld.toString();
    }

    /**
     * 広告取得用のURLを作成する。
     */
    @Override
    public final String buildAdUrl(Collection<CcId> candidates) {
        ClientInfo clientInfo = deviceInfo.getClientInfo();
        Uri.Builder bld = Uri.parse("http://ad.adserver.example").buildUpon();
        bld.path("ad");
        bld.appendQueryParameter("sv", "20170118");  // sdk version
        bld.appendQueryParameter("pv", deviceInfo.getPlatformVersion());  // platform version
        bld.appendQueryParameter("dt", "Android");  // device type
        bld.appendQueryParameter("dv", deviceInfo.getDeviceVersion()); // device version
        bld.appendQueryParameter("hw", deviceInfo.getHardware()); // hardware
        bld.appendQueryParameter("cr", deviceInfo.getCarrier()); // carrier
        String pkgName = context.getPackageName();
        bld.appendQueryParameter("s", pkgName);  // package name
        bld.appendQueryParameter("i", config.appId);  // app ID
        bld.appendQueryParameter("sw", deviceInfo.getScreenWidth() + "");  // screen-width
        bld.appendQueryParameter("sh", deviceInfo.getScreenHeight() + "");  // screen-height

        // Each format is prefixed with a comma and substring(1) drops the leading one, so codes 1
        // and 3 give ",1,3" and then "1,3"; config.formats must not be empty, because substring(1)
        // on an empty string throws.
        StringBuilder afValue = new StringBuilder();
        for (FiveAdFormat format : config.formats) {
            afValue.append(',');
            afValue.append(format.toInt());
        }
        bld.appendQueryParameter("af", afValue.toString().substring(1)); // フォーマットの整数値（カンマ区切り）
        bld.appendQueryParameter("cc", buildCcParam(candidates));

        bld.appendQueryParameter("v", String.format(Locale.US, "%.3f", deviceInfo.getVolume()));

        bld.appendQueryParameter("ty", clientInfo.type);
        // Milliseconds since the epoch, taken when the URL is built.
        bld.appendQueryParameter("rt", System.currentTimeMillis() + "");  // request time（ミリ秒単位)
        // "nt" appears only when noTracking is set; otherwise it is left out rather than sent as
        // 0.
        if (clientInfo.noTracking) {
            bld.appendQueryParameter("nt", "1");
        }
        bld.appendQueryParameter("l", Locale.getDefault().toString());  // locale
        // Coordinates are added only when the provider has a location; otherwise both keys are
        // left out.
        Location location = locationProvider.getLocation();
        if (location != null) {
            bld.appendQueryParameter("la", location.getLatitude() + "");  // latitude
            bld.appendQueryParameter("lo", location.getLongitude() + "");  // longitude
        }
        // test=1 is added only for test configurations.
        if (config.isTest) {
            bld.appendQueryParameter("test", "1");
        }
        return bld.toString();
    }
}
