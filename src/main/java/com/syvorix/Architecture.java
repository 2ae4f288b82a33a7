/*
 * Lists the architecture choices as enum constants: NONE, DCA and PIP.
 */
package com.syvorix;

public enum Architecture {
    Architecture_NONE,
    Architecture_DCA,
    Architecture_PIP
}
