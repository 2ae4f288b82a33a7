/*
 * Defines the two multiplier settings, 1X and 2X.
 */
package com.valdelix;

public enum Multiplier {
    Multiplier_1X, Multiplier_2X
}
