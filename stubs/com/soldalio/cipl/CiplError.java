package com.soldalio.cipl;

/**
 * Stand-in for the TV engine's result code (the maker's native engine can't be had). Success is the
 * single CI_SOK object, which callers compare by identity; every failure is another object.
 */
public final class CiplError {
	public static final CiplError CI_SOK = new CiplError("CI_SOK");

	private final String name;

	CiplError(String name) {
		this.name = name;
	}

	public boolean failed() {
		return this != CI_SOK;
	}

	public boolean succeeded() {
		return this == CI_SOK;
	}

	public String errname() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
