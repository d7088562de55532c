package brilavio.ct.util;

/**
 * Static method to help for byte array manipulation
 */
public class ByteArrayUtils {
    /**
     * The method to check if 2 byte array is the same or not..
     *
     * @param abytLeft byte array to compare
     * @param abytRight another byte array to compare
     * @return true if same value false otherwise
     */

    public static boolean equalBytes(byte[] abytLeft, byte[] abytRight) {
        boolean bResult = true;

        if (abytLeft == null) {
            bResult = (abytRight == null);

        } else {
            if ((abytRight == null) || (abytLeft.length != abytRight.length)) {
                bResult = false;

            } else {
                int iMax = abytLeft.length;
                for (int i=0; (i<iMax) && bResult; i++) {
                    if (abytLeft[i] != abytRight[i]) {
                        bResult = false;
                    }
                }
            }
        }

        return bResult;
    }

    /**
     * The four bytes of an int, most significant first.
     */
    public static byte[] intToBytes(int value) {
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }
}
