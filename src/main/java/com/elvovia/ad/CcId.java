/*
 * Value key for an ad made of three ints. equals and hashCode use all three, so it works as a map
 * key. toString joins them with dashes, as in 1-2-3, which also names the ad's storage folder.
 */
package com.elvovia.ad;

/**
 * キャンペーンID、バージョン、クリエイティブIDで広告を識別します。
 */
final class CcId {
    final int campaignId;
    final int version;
    final int creativeId;

    CcId(int campaignId, int version, int creativeId) {
        this.campaignId = campaignId;
        this.version = version;
        this.creativeId = creativeId;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof CcId)) {
            return false;
        }
        CcId other = (CcId) o;
        return campaignId == other.campaignId && version == other.version && creativeId == other.creativeId;
    }

    @Override
    public final int hashCode() {
        return (campaignId * 31 + version) * 31 + creativeId;
    }

    @Override
    public final String toString() {
        return campaignId + "-" + version + "-" + creativeId;
    }
}
