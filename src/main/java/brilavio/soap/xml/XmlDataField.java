package brilavio.soap.xml;

import java.util.ArrayList;
import java.util.Map;

import brilavio.fw.util.StringUtils;
import brilavio.fw.xml.XmlDocument;
import brilavio.utility.logginglayer.abstracted.ILogs;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// ─────────────────────────────────────────────────────────────────────────────
/// classe d'extraction/insertion des données de la table d'entrée dans la trame SOAP
// ─────────────────────────────────────────────────────────────────────────────
public class XmlDataField {

    // -----------------------------------------------------------------------
    // ───── attributs
    // -----------------------------------------------------------------------
    private KeyItemList headerValues;
    /**
     * Field values are keyed by prefix-free path, e.g. "//Envelope/Header/Action". headerValues
     * instead maps namespace prefixes to FlaggedEntry values, and the casts below rely on that.
     */
    private KeyItemList fieldValues;
    /**
     * Prefixes used on a node before that node's own xmlns declarations have been read. The list
     * is cleared after each node.
     */
    private ArrayList<String> pendingPrefixes;
    /**
     * Path of the last element whose default xmlns equals the target namespace. Data values are
     * applied only to paths starting with it.
     */
    private String currentNodePrefix;
    private boolean debug;
    private int prefixCounter = 0;
    /**
     * True unless the constructor was given a list of fields to collect.
     */
    private boolean collectAll = true;
    private String namespaceUri;
    private Map<String, String> headerMap;
    private Map<String, String> dataMap;


    // -----------------------------------------------------------------------
    // ───── methodes
    // -----------------------------------------------------------------------
    private void reset(Boolean duplicated) {

        // headerValues never allows duplicates, so one prefix maps to one namespace.
        this.fieldValues = new KeyItemList(duplicated);
        this.headerValues = new KeyItemList(false);
        this.pendingPrefixes = new ArrayList<String>();
        this.currentNodePrefix = null;
        this.debug = false;
    }

    /// enregistre un namespace non encore connu sous un préfixe "nsN"
    /// et retourne ce préfixe, sinon null
    private String registerNamespace(String value, String name) {

        // Null or empty URIs, and URIs already stored under any prefix, return null. A new URI
        // gets the next generated prefix, e.g. ns0, then ns1.
        if (!StringUtils.isEmpty(value)) {
            Boolean alreadyRegistered = false;
            Object item = this.headerValues.first();
            while (item != null) {
                if (StringUtils.compare(((FlaggedEntry) item).getValue() , value)==0) {
                    alreadyRegistered = true;
                    break;
                }
                else {
                    // suivant
                    item = this.headerValues.next();
                }
            }

            if (!alreadyRegistered) {
                // Stored with the flag already true, so generated prefixes always count as used.
                FlaggedEntry entry = new FlaggedEntry( name, value, true);
                final String prefix_key = "ns" + this.prefixCounter;
                this.headerValues.put(prefix_key, entry);
                this.prefixCounter++;
                return prefix_key;
            }
        }
        return null;
    }


    /// ***********************************************************************
    /// propriétés
    /// ***********************************************************************

    /// <summary>
    /// / retourne la liste des champs de la table en sortie (valeurs uniquement)
    /// </summary>
    public KeyItemList getFieldValues() { return this.fieldValues;}

    /// <summary>
    /// / retourne la valeur correspondante à la clé recherchée
    /// </summary>
    /// <param name="fieldName">fieldName</param>
    public String getFieldValue(SoapXPath  fieldName) {

        String value = (String) this.fieldValues.getValueByKey(fieldName.toString());
        // A null or empty value is logged and returned as it is, so callers must handle both.
        if (StringUtils.isEmpty(value)) {
            ILogs.IMonitoringManager.LogMonitoring("DATA NOT FOUND ->["+fieldName.toString()+"]",
                    "XmlDataField", "getFieldNodeValue");
        }
        return value;
    }

    /// <summary>
    /// / retourne la liste des namespaces enregistrés (préfixe/namespace)
    /// dont le flag correspond au paramètre
    /// </summary>
    /// <param name="isInput">flag recherché</param>
    public ArrayList<KeyValueEntry> getEntries(Boolean isInput) {
        ArrayList<KeyValueEntry> entries = new ArrayList<KeyValueEntry>();

        for (int i = 0; i < this.headerValues.size(); i++) {
            FlaggedEntry entry = (FlaggedEntry) this.headerValues.getValueAt(i);
            // Flags set through autoboxing are the shared Boolean.TRUE and Boolean.FALSE
            // instances, and this reference comparison depends on that.
            if (entry.getFlag()== isInput) {
                entries.add(new KeyValueEntry(this.headerValues.getKeyAt(i), entry.getValue()));
            }
        }
        return entries;
    }


    /// <summary>
    /// / retourne une copie de la liste des namespaces sauvés (clé/value)
    /// </summary>
    /// <returns>snapshot</returns>
    public KeyItemList snapshot()  {

        // Duplicates are off, and only the namespace strings are copied, not the flags.
        KeyItemList snapshot = new KeyItemList(false);
        for (int i = 0; i < this.headerValues.size(); i++) {
            FlaggedEntry entry = (FlaggedEntry) this.headerValues.getValueAt(i);
            snapshot.put(this.headerValues.getKeyAt(i), entry.getValue());
        }
        return snapshot;
    }

    /// <summary>
    /// / set le flag à "true" de la clé associée, la création est différée
    /// si la clé n'est pas enregistrée.
    /// </summary>
    /// <param name="prefix">préfixe</param>
    private void markPrefixUsed(String prefix) {
        if (!StringUtils.isEmpty(prefix)) {
            FlaggedEntry entry = (FlaggedEntry) this.headerValues.getValueByKey(prefix);
            if (entry != null) {
                entry.setFlag(true);
            }
            else {
                // A prefix can be used before its xmlns attribute is read, because a node's own
                // prefix is marked before its attributes. handleXmlnsAttribute then creates the
                // entry already flagged.
                this.pendingPrefixes.add(prefix);
            }
        }
    }

    /// <summary>
    /// / loadFromSoapDocument
    /// 1/ stocke tous les XmlnsAttributes du document et detecte l'absence
    /// de valeur du champ data == "?"
    /// 2/ contrôle de bonne correspondance entre l'attributs et le nom correspondant
    /// 3/ si la donnée de la table est "?" -> recuperation de la valeur
    /// existante dans le xml
    /// 4/ sinon -> affectation de la valeur de la table dans le xml
    /// </summary>
    /// <param name="document">document SOAP</param>
    public void loadFromSoapDocument(XmlDocument document) {
        loadFromXml(document.getRootElement());
    }

    /// <summary>
    /// / enregistrement des Indications de prefixe et de leur URL
    /// de namespace
    /// </summary>
    /// <param name="attr">attribut</param>
    /// <param name="name">chemin du node</param>
    private void handleXmlnsAttribute(Attr attr, String name) {

        if (this.debug) {
            ILogs.IDebugManager.LogDebug("PREFIX NODE NAME ->[" + name + "] ->" + attr.getName(), "XmlDataField", "addXmlnsAttribute");
        }

        // Only "xmlns" and "xmlns:p" declarations are stored. Other attributes only mark their
        // prefix as used.
        if (StringUtils.startsWith(attr.getName(), "xmlns")) {
            // Example: "xmlns:soap" leaves ":soap" and gives the key "soap". A plain "xmlns"
            // leaves an empty string, which is the default namespace.
            final String content = StringUtils.substring(attr.getName(), StringUtils.length("xmlns"));
            if (StringUtils.isEmpty(content)) {
                if (content != null) {       // xmlns default
                    if (this.debug) {
                        ILogs.IDebugManager.LogDebug("XMLNS JOKER=(ns" + this.prefixCounter + ")->[" + attr.getValue() + "]", "XmlDataField", "addXmlnsAttribute");
                    }
                    // The default namespace has no prefix of its own, so it is stored under a
                    // generated "nsN" key.
                    registerNamespace(attr.getValue(), name);
                }
                return;
            }

            // check syntax
            if (StringUtils.charAt(content, 0) != ':') {
                // Any other text after "xmlns", such as "xmlnsx", throws and aborts the whole
                // walk.
                ILogs.IMonitoringManager.LogMonitoring("ERROR XMLNS not well formatted [" + content + "]", "XmlDataField", "addXmlnsAttribute");
                throw new IllegalArgumentException("Input Xmlns not well formatted....");
            }

            final String key = StringUtils.substring(content, 1);
            // A prefix already present keeps its first namespace; a different one is only logged.
            if (!this.headerValues.containsKey(key)) {
                FlaggedEntry newEntry = new FlaggedEntry(name, attr.getValue(), false);
                // If the prefix was used earlier on this node, the entry starts flagged as used.
                if (StringUtils.contains(this.pendingPrefixes, key)) {
                    newEntry.setFlag(true);
                    this.pendingPrefixes.remove(key);
                }
                this.headerValues.put(key, newEntry);
            }
            else {
                FlaggedEntry oldEntry = (FlaggedEntry) this.headerValues.getValueByKey(key);
                if (StringUtils.compare(oldEntry.getValue() , attr.getValue())!=0) {
                    ILogs.IMonitoringManager.LogMonitoring("ERROR DUPLICATE KEY=(" + key + ")->[" +
                            oldEntry.getValue() + "<->" + attr.getValue() + "]", "XmlDataField", "addXmlnsAttribute");
                }
            }
        }
        else {
            markPrefixUsed(attr.getPrefix());
        }
    }


    /// <summary>
    /// / parcours du document à partir de l'élément racine
    /// </summary>
    /// <param name="document">élément racine</param>
    public void loadFromXml(Element document) {

        // Log
        ILogs.IMonitoringManager.LogMonitoring("BEGIN", "XmlDataField", "getAllDataFromXml");

        // réinitialisation
        this.prefixCounter = 0;
        // fieldValues is not cleared, so loading again adds to it. With duplicates off, a path
        // already holding a non-null value keeps that value.
        this.headerValues.clear();
        this.pendingPrefixes.clear();

        // variables
        String localName = document.getLocalName();
        String nodeName = document.getNodeName();

        // traces
        ILogs.IMonitoringManager.LogMonitoring("BEGIN NodeName : " + nodeName, "XmlDataField", "getAllDataFromXml");
        ILogs.IMonitoringManager.LogMonitoring("BEGIN LocalName: " + localName, "XmlDataField", "getAllDataFromXml");

        // construction du nodepath
        String name = "//" + nodeName;
        String identName = "//" + localName;

        // enregistrement du prefixe du node
        markPrefixUsed(document.getPrefix());

        // traitement des xmlns attributes
        NamedNodeMap attributes = document.getAttributes();
        // The root's prefix was marked just before this loop. If it is declared here, the parked
        // prefix gets flagged when its declaration arrives.
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr currentAttribute = (Attr) attributes.item(i);
            this.handleXmlnsAttribute(currentAttribute, name);
        }

        NodeList nodeList = document.getChildNodes();
        if (nodeList.getLength() > 0) {
            for (int num = 0; num < nodeList.getLength(); num++) {
                // nodes, texte exclus
                if (nodeList.item(num).getLocalName() != null) {
                    processNode(nodeList.item(num), name, identName,0);
                }
            }
        }
    }


    /// <summary>
    /// / sous le noeud du namespace cible : affectation au noeud de la valeur
    /// de la table en entrée, ou récupération de la valeur du noeud si la
    /// table contient "?"
    /// </summary>
    /// <param name="node">node</param>
    /// <param name="ident">chemin du node</param>
    private void applyFieldValue(Node node, String ident) {
        String value;
        // Null until a target-namespace element has been seen, so nothing is applied before that,
        // nor without a data map.
        String textActionnable = this.currentNodePrefix;

        if (textActionnable != null && this.dataMap != null) {
            if (ident.startsWith(textActionnable)) {
                // Example: with "//Envelope/Body/GetData" as the node path,
                // "//Envelope/Body/GetData/Id" becomes "/Id", the key looked up in the data map.
                ident = ident.replace(this.currentNodePrefix, "");
                value = this.dataMap.get(ident);
                if (value == null) {
                    // ! not found
                }
                else {
                    // "?" copies the document's text back into the map. Any other value overwrites
                    // the node text.
                    if (value.equals("?")) {
                        value = node.getTextContent();
                        if (this.debug) {
                            ILogs.IDebugManager.LogDebug("data received  = (" + ident + ") = " + value, "XmlDataField", "manageDataFields");
                        }
                        // récuperation terminée
                        this.dataMap.put(ident,  value);
                    }
                    else {
                        if (this.debug) {
                            ILogs.IDebugManager.LogDebug("data sent  = (" + ident + ") = " + value, "XmlDataField", "manageDataFields");
                        }
                        // affectation terminée
                        node.setTextContent(value);
                    }
                }
            }
        }
    }

    /// <summary>
    /// / traitement individuel d'un node
    /// </summary>
    /// <param name="node">node</param>
    /// <param name="name">chemin avec préfixes</param>
    /// <param name="ident">chemin sans préfixes</param>
    /// <param name="level">profondeur</param>
    private void processNode(Node node, String name,String ident, int level) {
        level ++;

        // nom du node
        String localName = node.getNodeName();
        if (localName != null) {
            // identification du champ data éventuel
            String identName = ident + "/" + node.getLocalName();
            // valeur par défaut du champ data
            String value = node.getTextContent();
            // champ data uniquement lorsque 1 seul noeud TEXT est présent
            Boolean isDataField = false;

            if (node.hasChildNodes()) {
                NodeList nodes = node.getChildNodes();
                // A data field has exactly one text child or no children at all. Other elements
                // take their serialized subtree as value.
                if ((nodes.getLength() == 1) && (nodes.item(0).getNodeType() == Node.TEXT_NODE)) {
                    isDataField = true;
                }
                if (!isDataField) {
                    try {
                        value = new XmlDocument().serialize(node);
                    }
                    catch (Exception ex) {
                        // On failure, the plain text content read above stays as the value.
                        ILogs.IMonitoringManager.LogMonitoring("Error on getSubNameSpace", "XmlDataField", "getSubNameSpace");
                        ILogs.IExceptionManager.LogException(ex, "getSubNameSpace error");
                    }

                }
                else
                {
                    // noeud terminal : gestion des champs data éventuels
                    applyFieldValue(node, identName);
                }
            }
            else
            {
                // noeud terminal opur les nodes vides
                isDataField = true;
                applyFieldValue(node, identName);
            }
            // charge toutes les données par défaut
            if (this.collectAll) {
                // seul un noeud terminal est un champ data
                if (isDataField) {
                    // The value stored below was read before header substitution, so fieldValues
                    // keeps the template text, not the header written into the node.
                    if (this.debug) {
                        ILogs.IDebugManager.LogDebug("ALL IDENT [" + identName + "] ->" + value, "XmlDataField", "getSubNameSpace");
                    }

                    // récupération systématique de la valeur du champ
                    this.fieldValues.put(identName, value);

                    // dans le cas ou le mode declenche l'affectation des headers
                    if (this.headerMap != null) {
                        String actionnable = this.headerMap.get(identName);
                        if (actionnable != null) {
                            // trace debug
                            if (this.debug) {
                                ILogs.IDebugManager.LogDebug("Set Header  [" + identName + "] ->" + actionnable, "XmlDataField", "getSubNameSpace");
                            }
                            // affectation
                            node.setTextContent(actionnable);
                        }
                    }
                }
            }
            else
            {
                // enregistrement conditionnel des seuls champs data présents
                // dans la liste des valeurs par défaut
                if (this.fieldValues.containsKey(identName) == true) {
                    // Only paths registered in advance as null keys are recorded, and elements
                    // that are not data fields are stored as serialized XML.
                    ILogs.IMonitoringManager.LogMonitoring("SPEC IDENT [" + identName + "] ->" + value, "XmlDataField", "getSubNameSpace");
                    this.fieldValues.put(identName, value);
                }
            }
            // ajout du prefixe du node si assigné
            markPrefixUsed(node.getPrefix());


            // check si le node correspond à namespace cible.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // recherche éventuelle du noeud correspondant au namespace cible
                // collection des xmlnnsattributes du noeud en cours
                NamedNodeMap attributes = node.getAttributes();

                for (int i = 0; i < attributes.getLength(); i++) {
                    Attr currentAttribute = (Attr) attributes.item(i);
                    // Declarations are recorded with the parent path passed in as name, not this
                    // node's own path.
                    this.handleXmlnsAttribute(currentAttribute, name);


                    // Only a default xmlns matching the target namespace selects a node; a
                    // prefixed declaration of it does not.
                    if (currentAttribute.getNodeName().equals("xmlns") &&
                            currentAttribute.getTextContent().equals(this.namespaceUri)) {
                        // The path is set before the children are walked, so their data fields get
                        // values. It is not cleared when the walk leaves this subtree.
                        if (this.debug) {
                            ILogs.IDebugManager.LogDebug("NODE FOUND --> [" + identName + "]", "XmlDataField", "getSubNameSpace");
                        }

                        // signalement du noeud en cours
                        this.currentNodePrefix = identName;
                    }
                }

                // gestion du namespace du noeud courant
                String nodeNamespace = registerNamespace(node.getNamespaceURI(), name);

                // si le NameSpace était déjà enregistré le prefixe est null
                if (nodeNamespace != null) {
                    markPrefixUsed(nodeNamespace);
                    // A namespace seen for the first time gets a generated prefix, which then
                    // appears in the children's name path, e.g. ns0:Body.
                    localName = nodeNamespace + ":" + localName;
                }
            }

            // vide la liste des préfixes enregistrés en attente de création sur ce noeud
            this.pendingPrefixes.clear();

            // propagation au niveau inférieur avec le name et ident en cours
            NodeList childNodes = node.getChildNodes();
            // Prefixes parked on this node were just cleared, so they match only declarations on
            // the same node.
            if (childNodes.getLength() > 0) {
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);
                    // Only element children are walked, because text was already handled above.
                    if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                        processNode(childNode, name + "/" + localName, identName, level);
                    }
                }
            }
        }
    }

    /// <summary>
    /// / affectation de la valeur de debugage
    /// </summary>
    /// <param name="value">active les traces de debug</param>
    public void setDebug(boolean value) {
        this.debug = value;
    }


    public void traceRequiredFields()  {

        // Uses the shared cursor and stops after the last key, so a field registered but never
        // filled is traced as null.
        Object value = this.fieldValues.first();
        while (this.fieldValues.currentKey() != null) {
            String fieldValue = (String) value;
            ILogs.IMonitoringManager.LogMonitoring("DATA FIELD ->["+this.fieldValues.currentKey()+"] =" + fieldValue, "XmlDataField", "traceAllRequiredField");
            value = this.fieldValues.next();
        }
    }


    /// <summary>
    /// / Constructeur avec tables des headers et des données
    /// </summary>
    /// <param name="namespaceUri">namespaceUri</param>
    /// <param name="headerFields">headerFields</param>
    /// <param name="dataField">dataField</param>
    public XmlDataField(String namespaceUri, Map<String, String> headerFields,Map<String, String> dataField) {
        // Collects every data field with duplicates off, and uses the header and data maps for
        // substitution.
        reset(false);
        this.namespaceUri = namespaceUri;
        this.headerMap = headerFields;
        this.dataMap = dataField;
    }

    /// <summary>
    /// / Constructeur avec liste des champs à collecter
    /// </summary>
    /// <param name="collectFields">collectFields</param>
    /// <param name="namespaceUri">namespaceUri</param>
    public XmlDataField(ArrayList<SoapXPath> collectFields, String namespaceUri) {

        // A list limits collection to those paths. Null collects every data field and allows the
        // same path more than once, e.g. repeated elements. No header map is set, so headers are
        // not rewritten.
        if (collectFields != null) {
            // collecte limitée aux champs demandés
            reset(false);
            for (int i = 0; i < collectFields.size(); i++) {
                // Stored with null values so that later puts fill them in place. These are the
                // only paths recorded when collectAll is false.
                this.fieldValues.put(collectFields.get(i).toString(), null);
            }
            this.collectAll = false;
        }
        else {
            // collecte de tous les champs, doublons autorisés
            reset(true);
        }
        this.namespaceUri = namespaceUri;
        this.headerMap = null;
        this.dataMap = null;
    }

}
