package com.velreNo.MaherZain2016;

/**
 * Instances can only come from the package-private byte constructor; the byte value is ignored.
 */
public final class ConstructorToken {
	private ConstructorToken() {
	}

	ConstructorToken(byte ignored) {
		this();
	}
}
