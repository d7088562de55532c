/*
 * Derives key bytes from a password by repeated hashing. The password becomes UTF-16 big-endian
 * bytes with a two-byte zero terminator. The salt and the password are each repeated to a multiple
 * of 64 bytes and joined into I. Each round hashes the key type block followed by I, count times;
 * if another round follows, it then adds the result into every 64-byte slice of I. The round
 * outputs are joined and cut to length, and a null digest or any exception gives null.
 */
package brilavio.ct.pbe;

import java.io.ByteArrayOutputStream;

import brilavio.crypto.api.HashAlgorithm;
import brilavio.ct.util.StringHexCodec;
import brilavio.utility.logginglayer.abstracted.ILogs;

/**
 * Password based key derivation using a digest.
 */

public class PbeShaKeys {

    public static byte[] deriveKey(String password, byte[] salt, int count, KeyType keyType, int length, HashAlgorithm digest) {
        try {
	if ( null != digest )
	{
	    byte[] secret = StringHexCodec.toUtf16Hex(password, true);

	    // fixed block size, and the digest's output size, used by the derivation
	    int v = 64;
	    int U = digest.getHashSize();

	    // Rounds up to whole 64-byte blocks: a 20-byte salt gives 64 and a 70-byte one gives 128.
	    // An empty salt gives 0, so S is empty.
	    int saltSize = ceilDiv(salt.length, v) * v;
	    int secretSize = ceilDiv(secret.length, v) * v;

	    byte[] D = new byte[v];
	    for (int i = 0; i < v; i++) {
		D[i] = keyType.getCode();
	    }

	    byte[] S = repeatToLength(salt, saltSize);
	    byte[] P = repeatToLength(secret, secretSize);

	    ByteArrayOutputStream bos0 = new ByteArrayOutputStream();
	    bos0.write(S);
	    bos0.write(P);
	    byte[] I = bos0.toByteArray();

	    ByteArrayOutputStream bosA = new ByteArrayOutputStream();
	    byte[] B = new byte[v];
 
	    ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
	    // A 24-byte key from a 20-byte SHA-1 output needs 2 rounds; these produce 40 bytes, and
	    // the first 24 are kept.
	    int c = ceilDiv( length, U ) ;
	    for ( int ii = 1; ii <= c; ii++) {
		bos1.reset();
		bos1.write(D);
		bos1.write(I);
		byte[] A = bos1.toByteArray();
		for ( int ibis = 0; ibis < count; ibis++ )
		{
		    A = digest.compute(A);
		}

		if ( ii < c   )
		{
		    //only if more round is required
		    for ( int iii = 0; iii < v; iii++ )
		    {
			B[iii] =  A[iii % U];
		    }
		    for ( int k = 0; k < ( I.length / v ); k++) {
			boolean carry = true;
			for (int ii2 = (v - 1); ii2 >= 0; ii2--) {
			    // Treats each slice as a big-endian number and adds B plus 1 to it, carrying from
			    // the last byte; a carry out of byte 0 is dropped.
			    int temp = ((I[k * v + ii2] & 0xff) + (B[ii2] & 0xff) + (carry ? 1 : 0));
			    carry = (((temp >>> 8) & 0x01) != 0x00);
			    I[k * v + ii2] = (byte) temp;
			}
		    }
		}
		bosA.write(A);

	    }

	    bos1.close();
	    byte[] output = bosA.toByteArray();
	    byte[] key = new byte[length];
	    for (int ii = 0; ii < length; ii++) {
			key[ii] = output[ii];
	    }

		bosA.close();

		return key;
	}
	}
        catch (Exception e) {
            ILogs.IMonitoringManager.LogMonitoring("Error PBE sha key !!", "PbeShaOT", "createPbeShaKey");
            ILogs.IExceptionManager.LogException(e, "PbeShaOT");
        }
        return null;
    }

    public static byte[] deriveKeyForAlgorithm(String password, byte[] salt, int count, KeyType keyType, HashAlgorithm digest) {
	
	if ( null != digest )
	{
        return deriveKey(password, salt, count, keyType, digest.getHashSize(), digest);
	 }
	 return null;
    }

    private static byte[] repeatToLength(byte[] u, int n) {
        byte[] output = new byte[n];
        for (int i = 0; i < n; i++) {
            int j = i % u.length;
            output[i] = u[j];
        }
        return output;
    }

    protected static int ceilDiv(int a, int b) {
        int result = a / b;
        if (a % b > 0) {
            result++;
        }
        return result;
    }
}
