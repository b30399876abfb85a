/*
 * Checks how BitFlags.isFlagSet reads bits of its long flags field, and when it returns the
 * caller's default instead.
 */
package com.lt.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BitFlagsTest {
    @Test
    public void neverSetGivesTheDefault() {
        BitFlags bitFlags = new BitFlags();
        assertTrue(bitFlags.isFlagSet(3, true));
        assertFalse(bitFlags.isFlagSet(3, false));
    }

    @Test
    public void flagsAbove31AreTheirOwnBits() {
        BitFlags bitFlags = new BitFlags();
        // An int shift uses only the low five bits, so 1 << 40 would land on bit 8. These asserts
        // keep bits 40 and 8 apart, and expect an unset bit to read false once flags is non-zero.
        bitFlags.flags = 1L << 40;
        assertTrue(bitFlags.isFlagSet(40, false));
        assertFalse(bitFlags.isFlagSet(8, true));
        bitFlags.flags = 1L << 8;
        assertFalse(bitFlags.isFlagSet(40, true));
    }
}
