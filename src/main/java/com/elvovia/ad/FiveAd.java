/*
 * Process-wide singleton holding the sound flag. The flag is volatile so a change on one thread is
 * seen by others, and sound starts enabled.
 */
package com.elvovia.ad;

/**
 * アプリが設定する広告の設定です。
 */
final class FiveAd {
    private static final FiveAd singleton = new FiveAd();

    private volatile boolean soundEnabled = true;

    static FiveAd getSingleton() {
        return singleton;
    }

    boolean isSoundEnabled() {
        return soundEnabled;
    }

    void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
