/*
 * Implements triple DES in encrypt-decrypt-encrypt form on top of three single DesCipher
 * instances, one for each 8-byte part of a 24-byte key. setKey builds the three ciphers, and
 * setForEncryption passes a parity flag to each of them. The flag is also kept in a field, so
 * ciphers built by a later setKey receive it too, and the two calls may come in either order.
 * Encryption runs cipher one forward, cipher two backward and cipher three forward, and decryption
 * undoes these steps in reverse order.
 */
package brilavio.ct.des;

import brilavio.ct.core.BlockCipher;
import brilavio.utility.logginglayer.abstracted.ILogs;

public class TripleDesCipher
        implements BlockCipher {

    private DesCipher keyCipher1 = null;
    private DesCipher keyCipher2 = null;
    private DesCipher keyCipher3 = null;

    private boolean parityChecked = false;

    @Override
    public int getBlockSize() {

        // The value 64 matches the DES block of 64 bits, which is 8 bytes.
        return 64;
    }

    public TripleDesCipher() {

    }

    public TripleDesCipher(byte[] tokenKey) {

        setKey(tokenKey);
    }

    @Override
    public void setForEncryption(boolean checkKeyParity) {

        parityChecked = checkKeyParity;
        if (keyCipher1 != null) {
            keyCipher1.setForEncryption(parityChecked);
        }
        if (keyCipher2 != null) {
            keyCipher2.setForEncryption(parityChecked);
        }
        if (keyCipher3 != null) {
            keyCipher3.setForEncryption(parityChecked);
        }
    }

    @Override
    public void setKey(byte[] tokenKey) {

        // Any key length other than 24 logs an error and clears all three ciphers, so a later
        // encryptBlock or decryptBlock call throws a NullPointerException.
        if (tokenKey.length == 24) {
            byte[] tdesKey = new byte[8];
            int i;

            for (i = 0; i < tdesKey.length; i++) {
                tdesKey[i] = tokenKey[i];
            }
            keyCipher1 = new DesCipher(tdesKey);
            keyCipher1.setForEncryption(parityChecked);

            for (i = 0; i < tdesKey.length; i++) {
                tdesKey[i] = tokenKey[i + 8];
            }
            keyCipher2 = new DesCipher(tdesKey);
            keyCipher2.setForEncryption(parityChecked);

            for (i = 0; i < tdesKey.length; i++) {
                tdesKey[i] = tokenKey[i + 16];
            }
            keyCipher3 = new DesCipher(tdesKey);
            keyCipher3.setForEncryption(parityChecked);

        } else {
            ILogs.IMonitoringManager.LogMonitoring("Error : Wrong key data length !!!! ", "DesEdeOT", "DesEdeOT");
            keyCipher1 = null;
            keyCipher2 = null;
            keyCipher3 = null;
        }
    }

    @Override
    public byte[] encryptBlock(byte[] in) {

        byte[] o1 = keyCipher1.encryptBlock(in);
        byte[] o2 = keyCipher2.decryptBlock(o1);
        byte[] o3 = keyCipher3.encryptBlock(o2);

        return o3;
    }

    @Override
    public byte[] decryptBlock(byte[] in) {

        byte[] o1 = keyCipher3.decryptBlock(in);
        byte[] o2 = keyCipher2.encryptBlock(o1);
        byte[] o3 = keyCipher1.decryptBlock(o2);

        return o3;
    }
}
