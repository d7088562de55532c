/*
 * Names three key purposes, each with a one-byte code of 1, 2 or 3 that fills a derivation block;
 * matches compares these codes and toString returns the label.
 */
package brilavio.ct.pbe;

/**
 * Determine the type of key to create.
 *
 */

public enum KeyType {
	
    KEY("KEY", (byte) 0x01), 
    IV("IV", (byte) 0x02), 
    MAC("Mac", (byte) 0x03);

    private final 	String label;
    private final byte   code;

    public final byte getCode()
    {
        return code;
    }

    public final boolean matches(KeyType t) 
    {
        return ( t.getCode() == this.getCode() );
    }

    private KeyType(String label, byte code)
    {
        this.label=label;
        this.code = code; 
    }

    @Override
    public final String toString()
    {
        return label;
    }
}
