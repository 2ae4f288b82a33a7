/*
 * Enumerates the two multiplier settings, Multiplier_1X and Multiplier_2X, as constants.
 */
package com.syvorix;

public enum Multiplier {
    Multiplier_1X,
    Multiplier_2X
}
