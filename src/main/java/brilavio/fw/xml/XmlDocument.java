/*
 * Wraps one DOM Document that starts empty with no root, or is replaced wholesale by parsing a
 * string, stream or file. It is then queried with XPath and written out through a Transformer.
 * After a load, nodes created or selected earlier still belong to the old document. Elements must
 * come from the create methods or importElement before appendElement attaches them.
 */
package brilavio.fw.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlDocument
{

  private Document document = null;
  public String mode = "JAVA";

  /**
   * This one factory serves the constructor and every parse, so its namespace and entity settings
   * apply to all loads.
   */
  private DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

  public XmlDocument()  throws ParserConfigurationException
  {
    builderFactory.setNamespaceAware(true);
    // Turning off external entities keeps parsing from pulling in outside content. A parser that
    // rejects a feature keeps its default for it.
    try
    {
      builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (ParserConfigurationException e)
    {
      // the parser does not support these features
    }
    // Creates a document with no namespace, root or doctype, so getRootElement returns null until
    // appendElement or a load.
    document = builderFactory.newDocumentBuilder().getDOMImplementation().createDocument(null, null, null);
  }
  
  /**
   * ATTRIBUTE is rejected, while ELEMENT behaves exactly like createNamespacedElement.
   */
  public Element createElementOfKind(ElementKind elementKind, String name, String namespaceUri) {
    
    if ( elementKind == ElementKind.ATTRIBUTE) {
      throw new IllegalArgumentException("Attribute is not allowed in Java...");
    }
    return document.createElementNS(namespaceUri, name);
  }
  
  public Element createElement(String name) {
    return document.createElement(name);
  }
  
  
  public Element createNamespacedElement(String name, String namespaceUri) {
    
     return document.createElementNS(namespaceUri, name);
  }
  
  /**
   * Joins the prefix and name into a qualified name: ("s", "Body", uri) gives s:Body in uri.
   */
  public Element createPrefixedElement(String prefix, String name, String namespaceUri) {
    
    return document.createElementNS(namespaceUri, prefix + ':' + name);
  }
  
  public void loadXml(String xml) throws IOException, ParserConfigurationException, SAXException
  {
    // Drops anything before the declaration. For " <?xml ..." indexOf returns 1, so parsing starts
    // at the declaration. An index of 0, or -1 when there is no declaration, leaves the text
    // unchanged.
    String cleanXml = xml;
    int firstTag = xml.indexOf("<?xml");
    if ( firstTag > 0 ) {
      cleanXml = xml.substring(firstTag);
    } 
    
    StringReader reader = new StringReader(cleanXml);
    parseSource(new InputSource(reader));
    
  }
  
  /**
   * Serializes only the first match, without an XML declaration.
   */
  public String selectXml(String xpathExpr, NamespaceMap pNsMap) throws TransformerException {
    
    Node node = selectNode(xpathExpr, pNsMap );
    return serialize(node);
    
  }

  /**
   * Select first node from a xpath expression
   * @param pFilter
   * @param pNsMap
   * @return the first matching node, or null
   */
  public Node selectNode(String pFilter, NamespaceMap pNsMap)
  {

    Node node = null;
    
    try
    {
      XPath xPath = XPathFactory.newInstance().newXPath();
      // Without a map, any prefixed step fails to resolve; the error is caught below and gives
      // null.
      if ( pNsMap != null ) {
        xPath.setNamespaceContext(pNsMap); 
      }
      // NODE returns the first match in document order, or null.
      node = (Node) xPath.evaluate(pFilter, document, XPathConstants.NODE);
    }
    catch (Exception e)
    {
      // evaluation errors yield null
    }
    return node;
  }
  
  public Text createTextNode(String pStr) {
    return document.createTextNode(pStr);
  }

  /**
   * Append a new element to document element.
   * @param element
   */
  public void appendElement(Element element)
  {
    // A Document holds only one element child, so this sets the root, and a second call throws a
    // DOMException. The element must belong to this document.
    document.appendChild(element);
  }
  
  /**
   * Copies the node deeply into this document and leaves the original untouched; the copy stays
   * unattached until appended.
   */
  public Node importElement(Element element) {
    
    return document.importNode(element, true);
  }
  
  public Node importElement(Element element, boolean pDeepImport) {
      
      return document.importNode(element, pDeepImport);
    }
  
  /**
   * Load xml from a stream.
   * @param stream
   * @throws IOException
   * @throws ParserConfigurationException
   * @throws SAXException
   */
  public void loadStream(InputStream stream) throws IOException, ParserConfigurationException, SAXException {

    
    // The reader fixes decoding to UTF-8, and InputSource ignores its encoding when a character
    // stream is set. The caller owns and closes the stream.
    InputStreamReader reader = new InputStreamReader(stream,"UTF-8");
    InputSource inputSource = new InputSource(reader);
    inputSource.setEncoding("UTF-8");
    parseSource(inputSource);
  }

  /**
   * Load xml data from a file.
   * @param filePath
   * @throws Exception
   */
  public void loadFile(String filePath) throws Exception
  {
    // A missing path prints a message and throws a plain Exception. Try-with-resources closes the
    // stream even if parsing fails.
    File file = new File(filePath);
    if (!file.exists())
    {
      System.out.println("Log config file " + filePath + " not found !!!");
      throw new Exception("Log config file " + filePath + " not found !!!");
    }
    try (FileInputStream stream = new FileInputStream(file))
    {
      loadStream(stream);
    }

  }

  /**
   * Remove all children node from pParentNode
   * @param pParentNode
   */
  public void clearChildren(Node pParentNode)
  {
    // Repeatedly removing the first child empties the node without walking a live list, and an
    // empty node exits at once.
    while (pParentNode.hasChildNodes())
    {
      pParentNode.removeChild(pParentNode.getFirstChild());
    }
  }

  /**
   * Internal : parse a source to Doc
   * @param pSource
   * @throws IOException
   * @throws ParserConfigurationException
   * @throws SAXException
   */
  private void parseSource(InputSource pSource) throws IOException, ParserConfigurationException, SAXException
  {
    // Makes a new builder for each parse; its result replaces the document outright.
    DocumentBuilder targetDocument = builderFactory.newDocumentBuilder();
    document = targetDocument.parse(pSource);
  }

  /**
   * Root element.
   * @return
   */
  public Element getRootElement()
  {
    return document.getDocumentElement();
  }

  /**
   * Serialize a node to a string without XML declaration.
   * @param node
   */
  public String serialize(Node node) throws TransformerException
  {
    // Uses a new transformer for each call, producing output with no declaration and no
    // indentation.
    StringWriter sw = new StringWriter(); 
    StreamResult sr = new StreamResult(sw);
    TransformerFactory tF = TransformerFactory.newInstance();
    Transformer transformer = tF.newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    transformer.setOutputProperty(OutputKeys.INDENT, "no");
    transformer.transform(new DOMSource(node), sr);
    return sw.toString();
  
  }

  @Override
  public String toString()
  {
    // Writes the whole document with a declaration, indentation and UTF-8. Any failure is wrapped
    // in an unchecked exception so toString keeps its signature.
    try
    {
      StringWriter sw = new StringWriter();
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
      t.setOutputProperty(OutputKeys.METHOD,"xml");
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      t.transform(new DOMSource(document), new StreamResult(sw));

      return sw.toString();
    }
    catch (Exception e)
    {
      throw new RuntimeException("Error converting to String", e);
    } 
  }

  /**
   * Verbose toggle; has no effect.
   * @param verbose
   */
  public void setVerbose(boolean verbose)
  {
  }

  /**
   * Write the document to the console and to a file.
   * @param filePath
   */
  public void saveToFile(String filePath) throws TransformerException
  {
    // One transformer writes the document twice, first to stdout and then to the file, which it
    // creates or overwrites.
    Transformer transformer =    TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    DOMSource source = new DOMSource(document);
    StreamResult consoleResult = new StreamResult(System.out);
    transformer.transform(source, consoleResult);
    StreamResult fileResult = new StreamResult(new File(filePath));
    transformer.transform(source, fileResult);
    System.out.println("DONE");

  }




  /**
   * Returns the live document, so changes made through it show up in later calls.
   */
  public Document getDocument()
  {
    return document;
  }

}
