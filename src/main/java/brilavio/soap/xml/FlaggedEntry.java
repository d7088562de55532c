/*
 * Pairs a string value with a boxed Boolean flag. The value is fixed at construction, while
 * setFlag can change the flag later. XmlDataField stores these as namespace URIs keyed by prefix,
 * and turns the flag to true once that prefix is seen in use.
 */
package brilavio.soap.xml;

// ─────────────────────────────────────────────────────────────────────────────
/// valeur + état booléen
// ─────────────────────────────────────────────────────────────────────────────
public class FlaggedEntry {


    // ----------------------------------------------------------------------
    // ───── attributs
    // -----------------------------------------------------------------------
    private String value;
    /**
     * Boxed, so it holds null if null is passed to the constructor or to setFlag.
     */
    private Boolean flag;

    // -----------------------------------------------------------------------
    // ───── propriétés
    // -----------------------------------------------------------------------
    public String getValue() { return this.value; }
    public void setFlag(Boolean value) {this.flag = value; }


    // -----------------------------------------------------------------------
    // ───── methodes
    // -----------------------------------------------------------------------
    /// <summary>
    /// / Consructeur
    /// </summary>
    /// <param name="nameOrPrefix">non conservé</param>
    /// <param name="namespace">value</param>
    /// <param name="flag">flag</param>
    public FlaggedEntry(String nameOrPrefix, String namespace, Boolean flag) {
        // The first constructor argument is not kept; the second one becomes the value.
        this.value = namespace;
        this.flag = flag;
    }

    public Boolean getFlag() {return this.flag;}
}
