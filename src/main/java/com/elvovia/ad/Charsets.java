/*
 * Shared UTF-8 Charset, looked up once by name.
 */
package com.elvovia.ad;

import java.nio.charset.Charset;

final class Charsets {
    static final Charset UTF_8 = Charset.forName("UTF-8");
}
