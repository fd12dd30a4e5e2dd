package com.pelneto.bullettrain.Player;

/**
 * Shot of character
 */
public enum Shot {

    /**
     * Each constant names one shot type; ordinals follow declaration order.
     */
    REIMU,
    MARISA,
    SANAE,
    YOUMU
}
