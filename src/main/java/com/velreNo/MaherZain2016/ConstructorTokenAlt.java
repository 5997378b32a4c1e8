/*
 * Type whose only outside entry is the package-private byte constructor; TokenHolderAlt creates
 * one through it.
 */
package com.velreNo.MaherZain2016;

public final class ConstructorTokenAlt {
    private ConstructorTokenAlt() {
    }

    ConstructorTokenAlt(byte ignored) {
        this();
    }
}
