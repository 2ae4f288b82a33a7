/*
 * Declares a public final class that has no fields, constructors or methods of its own.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public final class Constants {
}
