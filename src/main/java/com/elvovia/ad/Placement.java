package com.elvovia.ad;

/**
 * 広告枠です。
 */
final class Placement {
}
