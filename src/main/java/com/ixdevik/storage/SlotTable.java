package com.ixdevik.storage;

import android.graphics.Color;

/**
 * The shift slots a worker's tile cycles through, by tile colour: no shift, day, night.
 */
public final class SlotTable {
    private static final int[] SLOTS = new int[]{Color.RED, Color.YELLOW, Color.WHITE};

    public static int[] getSlots() {
        return SLOTS;
    }
}
