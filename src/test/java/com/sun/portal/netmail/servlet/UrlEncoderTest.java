/*
 * Checks that UrlEncoder keeps letters, digits and - _ . * as they are, turns a space into + and
 * writes other characters as %XX per byte in the named charset.
 */
package com.sun.portal.netmail.servlet;

import static org.junit.Assert.*;

import org.junit.Test;

public class UrlEncoderTest {

    @Test
    public void encodesEachOtherCharacterAsItsBytes() {
        assertEquals("a-Z_0.*+%2F%C3%A9%26", UrlEncoder.encode("a-Z_0.* /\u00e9&", "UTF-8"));
        assertEquals("%E9", UrlEncoder.encode("\u00e9", "ISO-8859-1"));
    }

    @Test
    public void aSurrogatePairIsOneCharacter() {
        // The surrogate pair is encoded as one character of four UTF-8 bytes.
        assertEquals("x%F0%9F%98%80y", UrlEncoder.encode("x\ud83d\ude00y", "UTF-8"));
    }

    @Test
    public void givesBackTheStringWhenNothingChangesOrTheCharsetIsUnknown() {
        String s = "plain";
        // Unchanged input comes back as the same object, and an unknown charset returns the input
        // unencoded.
        assertSame(s, UrlEncoder.encode(s, "UTF-8"));
        assertEquals("a b\u00e9", UrlEncoder.encode("a b\u00e9", "no-such-charset"));
    }
}
