/*
 * Holds three strings that start empty rather than null.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public class TextHolder {
	String first = "";
	String second = "";
	String third = "";
}
