/*
 * Encrypts or decrypts one 8-byte block at a time with single DES through the JDK, using a private
 * 8-byte copy of the key. Every block call builds a fresh cipher, and first checks the key's
 * parity when that check is on.
 */
package brilavio.ct.des;

import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import brilavio.ct.core.BlockCipher;

/**
 * Single DES on 8-byte blocks, done by the JDK's DES/ECB/NoPadding. Only the first 8 bytes of the
 * key are used. setForEncryption turns the key parity check on or off.
 */
public class DesCipher implements BlockCipher {

    private byte[] key;
    private boolean parityChecked = false;

    public DesCipher(byte[] key) {
        setKey(key);
    }

    @Override
    public int getBlockSize() {
        // In bits: 64 for the 8-byte block.
        return 64;
    }

    @Override
    public void setKey(byte[] key) {
        if (key == null || key.length < 8) {
            throw new InvalidParameterException("DES key needs 8 bytes");
        }
        // This is a copy, so later changes to the caller's array don't reach the cipher. A 24-byte
        // key keeps only bytes 0 to 7.
        this.key = Arrays.copyOf(key, 8);
    }

    @Override
    public void setForEncryption(boolean checkKeyParity) {
        parityChecked = checkKeyParity;
    }

    @Override
    public byte[] encryptBlock(byte[] block) {
        return transform(Cipher.ENCRYPT_MODE, block);
    }

    @Override
    public byte[] decryptBlock(byte[] block) {
        return transform(Cipher.DECRYPT_MODE, block);
    }

    private byte[] transform(int mode, byte[] block) {
        try {
            // InvalidParameterException is unchecked and is not a GeneralSecurityException, so it
            // reaches the caller unwrapped.
            if (parityChecked && !DESKeySpec.isParityAdjusted(key, 0)) {
                throw new InvalidParameterException("DES key parity error");
            }
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            des.init(mode, new SecretKeySpec(key, "DES"));
            // Only bytes 0 to 7 of the block are read.
            return des.doFinal(block, 0, 8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
