/*
 * Reads device details for ad requests from Android: build fields, carrier name, screen pixels,
 * media volume and the tracking setting. Each value is looked up again on every call rather than
 * cached.
 */
package com.elvovia.ad;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Androidから端末の情報を読みます。
 */
final class DeviceInfo {
    private final Context context;

    DeviceInfo(Context context) {
        this.context = context;
    }

    String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    String getDeviceVersion() {
        return Build.MODEL;
    }

    String getHardware() {
        return Build.HARDWARE;
    }

    String getCarrier() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * メディア音量を最大音量に対する割合で返します。
     */
    float getVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Float division of the current music-stream volume by its maximum. For example, 7 of a
        // maximum of 15 gives about 0.467.
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 広告IDのサービスがないため、ビルド種別と端末のトラッキング制限の設定を返します。
     */
    ClientInfo getClientInfo() {
        // Reads the limit_ad_tracking secure setting, treating a missing value as 0. Any nonzero
        // value means tracking is limited.
        return new ClientInfo(Build.TYPE,
                Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0);
    }
}
