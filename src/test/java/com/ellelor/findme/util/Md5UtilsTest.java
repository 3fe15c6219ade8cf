/*
 * Pins Md5Utils.md5String to lowercase hex output, to the nested login hash, and to null for input
 * that is only whitespace.
 */
package com.ellelor.findme.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Md5UtilsTest {

    @Test
    public void hashesToLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5String("abc"));
    }

    @Test
    public void loginHashIsMd5OfPasswordMd5AndTimestamp() {
        // PhoneAuth sends md5(md5(password) + timestamp).
        String now = "1700000000000";
        // The expected digest fixes both the inner hash of "123456" and the plain string join with
        // the timestamp.
        assertEquals("9ee65bbaf179ed014b3a7922e02ef44d",
                Md5Utils.md5String(Md5Utils.md5String("123456") + now));
    }

    @Test
    public void blankInputGivesNull() {
        assertNull(Md5Utils.md5String("  "));
    }
}
