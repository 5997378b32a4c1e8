package com.velreNo.MaherZain2016;

import android.graphics.Color;

/** Colour strings for the screens' views. */
final class ColorParser {
    private ColorParser() {
    }

    /** "#rrggbb", "#aarrggbb" or a colour name; IllegalArgumentException for anything else. */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
