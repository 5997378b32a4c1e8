package com.velreNo.MaherZain2016;

/**
 * Holds one ConstructorTokenAlt made through its package-private byte constructor, created when
 * this class is first initialized.
 */
final class TokenHolderAlt {
	public static final ConstructorTokenAlt token = new ConstructorTokenAlt((byte) 0);
}
