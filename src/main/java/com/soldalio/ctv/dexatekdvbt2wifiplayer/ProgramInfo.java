/*
 * Holds three text fields for a program, each starting as an empty string.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class ProgramInfo{
	String text1="",text2="",text3="";
	public ProgramInfo(){
		
	}
}
