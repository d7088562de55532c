package brilavio.soap.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import brilavio.fw.android.AppComponents;
import brilavio.fw.xml.XmlDocument;
import brilavio.utility.logginglayer.abstracted.ILogs;

import org.xml.sax.SAXException;

/// classe d'analyse et de création des trames SOAP V1.2 métier
public class SoapDataExchange {

    // -----------------------------------------------------------------------
    // ───── attributs
    // -----------------------------------------------------------------------
    private String messageId;
    /**
     * Both values are set by createSoapRequest and checked by analyseSoapAnswer, so the request
     * must be built on the same instance before its answer is analysed.
     */
    private String expectedAction;
    /**
     * The template is loaded once in the constructor. Each request writes into this same document,
     * so values from an earlier call stay unless they are overwritten.
     */
    private XmlDocument soapDocument;
    private String targetNamespace;
    private boolean secured;
    private boolean skipMessageIdCheck;

    // -----------------------------------------------------------------------
    // ───── propriétés
    // -----------------------------------------------------------------------

    public void setSecured(boolean paramSecure) {
        this.secured = paramSecure;
    }
    public void setSkipMessageIdCheck(boolean paramSkip) {
        this.skipMessageIdCheck = paramSkip;
    }

    // -----------------------------------------------------------------------
    // ───── methodes
    // -----------------------------------------------------------------------

    /// <summary>
    /// / createSoapRequest: génère la trame de requete en chargeant tous les
    /// champs de la table d'entrée
    /// </summary>
    /// <param name="action">action</param>
    /// <param name="serviceUrl">serviceUrl</param>
    /// <param name="map">map</param>
    /// <returns>Request</returns>
    public String createSoapRequest(String action, String serviceUrl, Map<String, String> map) {

        String result;
        try {

            // génération du messageID au format UUID
            this.messageId = "urn:uuid:" + UUID.randomUUID().toString();

            // normalisation de l'action en la suffixant par "Response"
            this.expectedAction = action + "Response";

            // construction des headers
            Map<String, String> headerFields = new HashMap<>();
            // Keys are the prefix-free SoapXPath paths, which match the paths XmlDataField builds,
            // e.g. "//Envelope/Header/Action".
            headerFields.put(SoapXPath.action.toString(), action);
            headerFields.put(SoapXPath.messageId.toString(), this.messageId);
            headerFields.put(SoapXPath.replyToAddress.toString(), "http://www.w3.org/2005/08/addressing/anonymous");
            headerFields.put(SoapXPath.to.toString(), serviceUrl);

            // chargement des champs de la trame
            XmlDataField xmlDataField = new XmlDataField(this.targetNamespace, headerFields, map);

            // chargement des champs de la trame
            xmlDataField.setDebug(this.secured);
            // The walk writes these header values and the request map entries into the document.
            // Map entries set to "?" are read back from the template instead.
            xmlDataField.loadFromSoapDocument(this.soapDocument);

            // traces des Arguments normalement requis
            if (this.secured) {
                xmlDataField.traceRequiredFields();
            }
            // Any exception ends in the catch with a null result. This includes a template that
            // was not found and left the document null.
            result = this.soapDocument.toString();
        }

        catch (Exception ex) {
            ILogs.IMonitoringManager.LogMonitoring("Error on createSoapRequest", "SoapDataExchange", "createSoapRequest");
            ILogs.IExceptionManager.LogException(ex,"createSoapRequest error");
            result = null;
        }
        return result;
    }


    /// <summary>
    /// / analyseSoapAnswer : décode la réponse du server pour charger tous
    /// les champs de la table en sortie
    /// </summary>
    /// <param name="soapResponse">réponse SOAP</param>
    /// <param name="map">Maps of datas</param>
    /// <returns>true si l'action et le RelatesTo correspondent</returns>
    public boolean analyseSoapAnswer(String soapResponse, HashMap<String, String> map)
            throws IOException, ParserConfigurationException, SAXException  {

        XmlDocument document = new XmlDocument();
        boolean result = false;

        document.setVerbose(false);
        // Parse errors propagate to the caller, unlike createSoapRequest, which turns failures
        // into a null result.
        document.loadXml(soapResponse);

        // chargement des champs de la table en entrée
        XmlDataField xmlDataField = new XmlDataField(this.targetNamespace, null, map);

        // chargement des champs
        xmlDataField.setDebug(this.secured);
        xmlDataField.loadFromSoapDocument(document);

        // recherche du champ action
        String action = xmlDataField.getFieldValue(SoapXPath.action);

        // validation de l'action avec la réponse attendue
        boolean callOK;
        // A missing Action compares unequal and fails the check. Both checks still run, so each
        // mismatch is logged.
        if (!this.expectedAction.equals(action)) {
            ILogs.IMonitoringManager.LogMonitoring("ERROR -> Action Mismatch  ("+this.expectedAction + ") / (" + action +")",
                    "SoapDataExchange", "analyseSoapAnswer");
            callOK = false;
        }
        else {
            callOK = true;
        }

        // trace de l'ActivityId
        String out1 = xmlDataField.getFieldValue(SoapXPath.activityId);
        // This is logged even when the value is absent; getFieldValue then also logs a not-found
        // message.
        ILogs.IMonitoringManager.LogMonitoring("ActivityId =" + out1,"SoapDataExchange", "analyseSoapAnswer");

        // validation du RelatesTo avec le messageID envoyé, sauf si désactivée
        if (skipMessageIdCheck == false)
        {
            // recherche du champ RelatesTo
            String messageId = xmlDataField.getFieldValue(SoapXPath.relatesTo);

            // A missing RelatesTo compares unequal and marks the call as failed.
            if (!this.messageId.equals(messageId)) {
                ILogs.IMonitoringManager.LogMonitoring("ERROR -> MessageID Mismatch  ("+ messageId +") / ("+ this.messageId + ")",
                        "SoapDataExchange", "analyseSoapAnswer");
                callOK = false;
            }
        }

        result = callOK;

        return result;

    }


    /// <summary>
    /// / Constructeur : ouvre le fichier contenant la trame modèle
    /// </summary>
    /// <param name="applicationComponents">composants de l'application</param>
    /// <param name="xmlFile">nom du fichier modèle</param>
    /// <param name="namespaceUri">namespace cible</param>
    public SoapDataExchange(AppComponents applicationComponents, String xmlFile, String namespaceUri)
        throws IOException, ParserConfigurationException, SAXException {

        String relativePath = xmlFile;
        // Example: "Request" becomes "Request.xml", while "Request.xml" is kept as given.
        if (!relativePath.endsWith(".xml")) {
            relativePath  = xmlFile + ".xml";
        }
        else {
            relativePath = xmlFile;
        }

        InputStream is = applicationComponents.getAssets().openAsset(relativePath);

        if (is != null) {
            // available() gives the bytes readable without blocking, and that figure is logged as
            // the size.
            ILogs.IMonitoringManager.LogMonitoring("XML SIZE (targetNameSpace) = " + is.available(),"SoapDataExchange", "SoapDataExchange");

            // création et Préchargement du document
            this.soapDocument = new XmlDocument();
            this.soapDocument.setVerbose(false);
            try {
                this.soapDocument.loadStream(is);
            }
            finally {
                is.close();
            }

            // prépositionnement des valeurs par défaut
            this.targetNamespace = namespaceUri;
            this.secured = false;
        }
        else
        {
            // The constructor still returns, with soapDocument and targetNamespace left null, so
            // later requests fall into the null result of createSoapRequest.
            ILogs.IMonitoringManager.LogMonitoring("ERROR : XML File [" + relativePath + "] not found !!", "SoapDataExchange", "SoapDataExchange");
        }

        // Both flags start false whether or not the template was found.
        this.skipMessageIdCheck = false;
        this.secured = false;

    }

}
