/*
 * Maps XPath prefixes to namespace URIs for XmlDocument.selectNode. Only the prefix-to-URI lookup
 * is implemented, and both reverse lookups return null.
 */
package brilavio.fw.xml;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

public class NamespaceMap implements NamespaceContext {
  
  private HashMap<String,String> namespaces; 
  
  
  /**
   * Keeps the caller's map itself, so later changes on either side are seen by both.
   */
  public NamespaceMap(HashMap<String, String> namespaces)
  {
    super();
    this.namespaces = namespaces;
  }

  public NamespaceMap() {
     this.namespaces = new HashMap<String, String>();
  }
  
  /**
   * Registering a prefix again replaces its earlier URI.
   */
  public void addNamespace(String prefix, String uri) {
    this.namespaces.put(prefix, uri);
  }
  
  public NamespaceMap(String uri) {
    this.namespaces = new HashMap<String, String>();
  }
  
  
  public HashMap<String, String> getNamespaces()
  {
    return namespaces;
  }

  /**
   * A null prefix throws. An unbound prefix gives an empty string rather than null: asking for "x"
   * when only "soap" is registered returns "".
   */
  @Override
  public String getNamespaceURI(String prefix) {
    if (prefix == null) {
      throw new IllegalArgumentException("No prefix provided!");
    }
    if ( namespaces.containsKey(prefix) ) {
      return namespaces.get(prefix);
    }
    return "";
  }


  @Override
  public String getPrefix(String namespaceURI)
  {
    return null;
  }


  @Override
  public Iterator<String> getPrefixes(String namespaceURI)
  {
    return null;
  }
  
  @Override
  public String toString() {
    // Writes one entry per line, each preceded by a newline, in the map's unspecified HashMap
    // order.
    StringBuilder b = new StringBuilder();
          for (String k: namespaces.keySet()) {
            b.append("\nNamespace [" + k + "] = " + namespaces.get(k));
          }
    return b.toString();
  }


}
