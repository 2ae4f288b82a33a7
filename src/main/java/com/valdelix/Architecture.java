/*
 * Defines three architecture constants, one of which means none.
 */
package com.valdelix;

public enum Architecture {
    Architecture_NONE, Architecture_DCA, Architecture_PIP
}
