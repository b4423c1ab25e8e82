// Stand-in for the Vungle SDK's error, carrying its code.
package com.vungle.warren.error;

public class VungleException extends Exception {
	private final int exceptionCode;

	public VungleException(int exceptionCode) {
		super("Vungle error code " + exceptionCode);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
