package com.jalrevex.math.ui.gesture;

/**
 * The axis along which a two-finger gesture spreads.
 */
public enum ScrollDirection {
    /**
     * DIAGONAL needs both axes past the slop; VERTICAL also covers neither axis moving.
     */
    VERTICAL, HORIZONTAL, DIAGONAL
}
