/*
 * Turns server JSON text into a full AdResponse, a single Ad or AdSettings; each method may throw
 * JSONException on malformed input.
 */
package com.elvovia.ad;

import org.json.JSONException;

interface ResponseParser {
    AdResponse parseResponse(String jsonString) throws JSONException;

    Ad parseAd(String jsonString) throws JSONException;

    AdSettings parseSettings(String jsonString) throws JSONException;
}
