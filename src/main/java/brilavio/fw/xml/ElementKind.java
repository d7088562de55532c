/*
 * Provides two constants, element and attribute, that callers compare by identity; the private
 * constructor stops other instances from being made.
 */
package brilavio.fw.xml;

public class ElementKind {
  
  public static ElementKind ATTRIBUTE = new ElementKind(1);
  public static ElementKind ELEMENT = new ElementKind(2);
  
  private int code;
  
  private ElementKind(int pCode) {
    code = pCode;
  }

  public int getCode() {
    return code;
  }

}
