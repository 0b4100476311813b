/*
 * Checks that TripleDesCodec round-trips data with a key shorter than a full key, and that decrypt
 * refuses blocks made by process without the length prefix that encrypt adds.
 */
package com.selvarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class TripleDesCodecTest {

    @Test
    public void encryptsAndDecryptsWithAShortKey() throws Exception {
        byte[] plain = "roster password".getBytes("UTF8");
        byte[] key = "key".getBytes("UTF8");
        byte[] secret = TripleDesCodec.encrypt(plain, key);
        // copyOf pads with zeros if the ciphertext is shorter, so this only asks that the leading
        // bytes differ from the plaintext.
        assertFalse(Arrays.equals(plain, Arrays.copyOf(secret, plain.length)));
        assertArrayEquals(plain, TripleDesCodec.decrypt(secret, key));
    }

    @Test
    public void dataWithoutItsLengthPrefixIsRefused() throws Exception {
        byte[] key = new byte[24];
        try {
            // process encrypts the raw bytes, so decrypt finds no length prefix ahead of the data.
            TripleDesCodec.decrypt(TripleDesCodec.process(new byte[] { 1, 2 }, key, true), key);
            fail("no error");
        } catch (Exception e) {
            // Two bytes decrypt to a whole block, whose first four bytes are not a valid length.
            assertEquals("Invalid decrypted length: 513", e.getMessage());
        }
    }
}
