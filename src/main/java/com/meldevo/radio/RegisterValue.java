/*
 * Holds a single mutable int, set by the constructor.
 */
package com.meldevo.radio;

public class RegisterValue {
	public int value;

	public RegisterValue(int value) {
		this.value = value;
	}
}
