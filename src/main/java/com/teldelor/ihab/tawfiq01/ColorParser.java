package com.teldelor.ihab.tawfiq01;

import android.graphics.Color;

/** Parses "#rrggbb" colours; throws IllegalArgumentException on a bad one. */
final class ColorParser {
    private ColorParser() {
    }

    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
