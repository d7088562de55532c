/*
 * Holds a key and a value for KeyItemList. The key never changes after construction. Only code in
 * this package or in subclasses can replace the value, as KeyItemList.put does to fill a null
 * slot.
 */
package brilavio.soap.xml;

public class KeyValueEntry {

    private String key;
    private Object value;

    // -----------------------------------------------------------------------
    // ───── propriétés
    // -----------------------------------------------------------------------
    public String getKey() {
        return this.key;
    }
    protected void setValue(Object paramValue) {
        this.value = paramValue;
    }


    // -----------------------------------------------------------------------
    // ───── methodes
    // -----------------------------------------------------------------------
    protected KeyValueEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }
}
