package brilavio.soap.xml;

import java.util.ArrayList;

import brilavio.fw.util.StringUtils;
import brilavio.utility.logginglayer.abstracted.ILogs;

/// classe utilitaire gérant une liste d'éléments clé/valeur
public class KeyItemList {

    /**
     * This cursor is shared by first, next and currentKey. Any walk resets it, so two walks over
     * the same list cannot be nested.
     */
    private int index = 0;   /// curseur de navigation
    private ArrayList<KeyValueEntry> entries;  /// liste de données
    private Boolean allowDuplicates;

    // -----------------------------------------------------------------------
    // ───── methodes
    // -----------------------------------------------------------------------
    public int size() {return this.entries.size();   }

    /// indique si le champ correspondant à la clé demandée existe ou pas
    /// </summary>
    /// <param name="key">key name</param>
    /// <returns>résultat</returns>
    public Boolean containsKey(String key) {

        // Keys are matched in insertion order and the first equal key wins, so an entry added
        // later as a duplicate is reachable only by index.
        Boolean result = false;
        int i = 0;
        while ((i < this.entries.size()) && (StringUtils.compare(key, this.entries.get(i).getKey())!=0)) {
            i++;
        }
        if (i < this.entries.size()) {
            result = true;
        }
        return result;
    }

    /// <summary>
    /// / retourne la valeur associée à l'index correspondant
    /// </summary>
    /// <param name="index">index</param>
    /// <returns>value</returns>
    public Object getValueAt(int index) {
        // An index at or past the end yields null instead of throwing. A stored null value looks
        // the same as the end.
        return (index < this.entries.size() ? this.entries.get(index).getValue() : null);
    }

    /// <summary>
    /// / retourne la  clé à l'index correspondant
    /// </summary>
    /// <param name="index">index</param>
    /// <returns>key</returns>
    public String getKeyAt(int index) {
        return (index < this.entries.size() ? this.entries.get(index).getKey() : null);
    }

    /// <summary>
    /// / retourne la valeur correspondant à la clé demandée
    /// </summary>
    /// <param name="key">key</param>
    /// <returns>value</returns>
    public Object getValueByKey(String key) {

        Object result = null;
        int i = 0;
        while ((i < this.entries.size()) && (StringUtils.compare(key, this.entries.get(i).getKey())!=0)) {
            i++;
        }
        if (i < this.entries.size()) {
            result = this.entries.get(i).getValue();
        }
        return result;
    }

    /// / supprime tous les éléments de la liste
    public void clear () {
        this.entries.clear();
    }

    /// <summary>
    /// / insere un nouvel élément à la clé demandée
    /// </summary>
    /// <param name="key">key</param>
    public void put(String key, Object val) {

        int i = 0;
        while ((i < this.entries.size()) && (StringUtils.compare(key, this.entries.get(i).getKey())!=0)) {
            i++;
        }
        // An existing key whose value is null is filled in place. Keys registered empty in advance
        // receive their value this way, without a second entry.
        if (i < this.entries.size()) {
            if (this.entries.get(i).getValue() ==null) {
                this.entries.get(i).setValue(val);
            }
            else {
                if (this.allowDuplicates == true) {
                    this.entries.add(new KeyValueEntry(key, val));
                }
                else {
                    // When duplicates are not allowed, a second non-null value for the same key is
                    // logged and dropped, so the first value is kept.
                    ILogs.IMonitoringManager.LogMonitoring("DUPLICATE KEY ->["+key+"]", "KeyItemList.cs","add");
                }
            }
        }
        else {
            this.entries.add(new KeyValueEntry(key, val));
        }
    }


    /// <summary>
    /// / Constructeur
    /// </summary>
    /// <param name="duplicated">duplicated</param>
    public KeyItemList(Boolean duplicated) {
        this.entries = new ArrayList<KeyValueEntry>();
        this.allowDuplicates = duplicated;
    }

    /// <summary>
    /// / retourne la valeur suivante à traiter
    /// </summary>
    /// <returns>value</returns>
    public Object next() {
        // The index moves before reading, so after first() the next call returns entry 1. A walk
        // ends at the first null value.
        return this.getValueAt(++this.index);
    }

    /// <summary>
    /// / retourne la premiere valeur à traiter
    /// </summary>
    /// <returns>value</returns>
    public Object first() {
        this.index = 0;
        return this.getValueAt(0);
    }

    /// <summary>
    /// / retourne la clé courante à traiter
    /// </summary>
    /// <returns>value</returns>
    public String currentKey() {
        return this.getKeyAt(this.index);
    }
}
