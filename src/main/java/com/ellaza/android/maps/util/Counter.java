/*
 * Holds one public static int, starting at zero, that any class can change.
 */
package com.ellaza.android.maps.util;

public class Counter {
    public static int value = 0;
}
