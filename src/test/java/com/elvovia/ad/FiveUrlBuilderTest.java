/*
 * Checks the query parameters of the three URLs the core's builder makes. A German locale and a
 * 360 by 640 dp mdpi screen fix the screen and language values, and music volume is set to half
 * its maximum.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w360dp-h640dp-mdpi")
public class FiveUrlBuilderTest {
    private Context context;
    private UrlBuilder builder;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        FiveAdConfig config = new FiveAdConfig("app-1");
        config.formats = EnumSet.of(FiveAdFormat.INTERSTITIAL, FiveAdFormat.IN_FEED);
        config.isTest = true;
        // initialize gets a null listener, since only the URL builder is used.
        builder = FiveAdCore.initialize(context, config, null).urlBuilder;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Integer half of the maximum: with a maximum of 15 that is 7, and 7 / 15 formats as
        // 0.467.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
    }

    @Test
    public void adUrlCarriesConfigDeviceAndLocation() {
        Uri uri = Uri.parse(builder.buildAdUrl(Arrays.asList(new CcId(1, 2, 3), new CcId(4, 5, 6))));
        assertEquals("/ad", uri.getPath());
        assertEquals("app-1", uri.getQueryParameter("i"));
        // Formats are joined as their integer codes in enum order: 1 for interstitial, 2 for
        // in-feed.
        assertEquals("1,2", uri.getQueryParameter("af"));
        // Candidates are joined as CcId strings separated by commas.
        assertEquals("1-2-3,4-5-6", uri.getQueryParameter("cc"));
        // At mdpi one dp is one pixel, so the 360 by 640 dp qualifiers give these pixel sizes.
        assertEquals("360", uri.getQueryParameter("sw"));
        assertEquals("640", uri.getQueryParameter("sh"));
        assertEquals("0.467", uri.getQueryParameter("v"));
        assertEquals("de_DE", uri.getQueryParameter("l"));
        assertEquals("1", uri.getQueryParameter("test"));
        // nt and la are absent while tracking is not limited and no location exists.
        assertNull(uri.getQueryParameter("nt"));
        assertNull(uri.getQueryParameter("la"));

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.5);
        location.setLongitude(139.25);
        // A simulated GPS fix, plus limit_ad_tracking set to 1, makes the next URL carry la, lo
        // and nt=1.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Settings.Secure.putInt(context.getContentResolver(), "limit_ad_tracking", 1);
        uri = Uri.parse(builder.buildAdUrl(Collections.<CcId>emptyList()));
        assertEquals("35.5", uri.getQueryParameter("la"));
        assertEquals("139.25", uri.getQueryParameter("lo"));
        assertEquals("1", uri.getQueryParameter("nt"));
    }

    @Test
    public void requestAndErrorUrls() {
        Ad ad = new Ad();
        ad.ccId = new CcId(1, 2, 3);
        ad.type = "movie";
        ad.adType = 4;
        // The beacon name becomes the path. The query holds the ad's type and adType, the three
        // CcId parts, the format code, the slot, the index as it, and each extra parameter.
        Uri uri = Uri.parse(builder.buildRequestUrl("imp", new AdRequestParams(ad, FiveAdFormat.IN_FEED, 7),
                "slot-1", false, 2, Collections.singletonMap("x", "y")));
        assertEquals("/imp", uri.getPath());
        assertEquals("movie", uri.getQueryParameter("t"));
        assertEquals("4", uri.getQueryParameter("at"));
        assertEquals("1", uri.getQueryParameter("a"));
        assertEquals("2", uri.getQueryParameter("av"));
        assertEquals("3", uri.getQueryParameter("c"));
        assertEquals("2", uri.getQueryParameter("af"));
        assertEquals("slot-1", uri.getQueryParameter("sl"));
        // includeVolume is false here, so v reads 0.000 rather than the half volume.
        assertEquals("0.000", uri.getQueryParameter("v"));
        assertEquals("7", uri.getQueryParameter("it"));
        assertEquals("y", uri.getQueryParameter("x"));

        uri = Uri.parse(builder.buildErrorUrl("slot-1", FiveAdListener.ErrorCode.NETWORK_ERROR));
        assertEquals("1", uri.getQueryParameter("c"));
        assertEquals("slot-1", uri.getQueryParameter("sl"));
        // A null slot leaves sl out of the error URL.
        assertNull(Uri.parse(builder.buildErrorUrl(null, FiveAdListener.ErrorCode.NO_AD)).getQueryParameter("sl"));
    }
}
