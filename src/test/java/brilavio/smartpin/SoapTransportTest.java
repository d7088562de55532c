/*
 * Robolectric tests for the SOAP plumbing: an HTTP client that posts XML, an XML document wrapper,
 * and the exchange class that fills a request template and checks the answer's headers. Before
 * each test a loopback HttpServer on a cached thread pool serves four paths that echo, send gzip,
 * fail and stall, so the client's success, decompression, HTTP error and timeout cases can each be
 * provoked; after each test it stops. The exchange test builds a request, parses it back to read
 * the generated message id, and places that id in canned answers to test the RelatesTo check.
 */
package brilavio.smartpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import android.app.Application;

import brilavio.fw.android.AppComponents;
import brilavio.fw.xml.ElementKind;
import brilavio.fw.xml.NamespaceMap;
import brilavio.fw.xml.XmlDocument;
import brilavio.netinfo.SoapHttpClient;
import brilavio.soap.xml.SoapDataExchange;
import brilavio.soap.xml.SoapXPath;
import brilavio.soap.xml.XmlDataField;
import brilavio.utility.logginglayer.DebugManager;
import brilavio.utility.logginglayer.ExceptionManager;
import brilavio.utility.logginglayer.MemoryManager;
import brilavio.utility.logginglayer.MonitoringManager;
import brilavio.utility.logginglayer.abstracted.ILogs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoapTransportTest {

    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        ILogs.initialize(new MonitoringManager(), new DebugManager(), new ExceptionManager(), new MemoryManager());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // /plain echoes the request body and the SOAPAction header, so the test sees what was sent
        // and how the action was quoted.
        server.createContext("/plain", exchange -> {
            byte[] body = ("echo " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + " " + exchange.getRequestHeaders().getFirst("SOAPAction")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/gzip", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("zipped answer".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            // Both branches claim gzip encoding; with any query string the body is plain text, so
            // decompression has to fail.
            byte[] body = exchange.getRequestURI().getQuery() == null ? zipped.toByteArray() : "not zipped".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/error", exchange -> {
            // The query picks the status: 500 for 500, 403 for anything else; -1 means an empty
            // body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery().equals("500") ? 500 : 403, -1);
            exchange.close();
        });
        // /slow waits 2.5 seconds before answering, longer than the timeout the test sets later.
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // A cached pool lets the slow handler stall without blocking other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void executePostAnswersAndFailures() {
        SoapHttpClient client = new SoapHttpClient("urn:act");
        // The action given to the constructor goes out as a quoted SOAPAction header, and a 200
        // answer comes back as the body text.
        assertEquals("echo <r/> \"urn:act\"", client.executePost(base + "/plain", "<r/>", null));
        assertEquals(200, client.getResponseCode());
        // Accented letters and the euro sign come back intact, so the body is sent and read as
        // UTF-8.
        assertEquals("echo <req>Zo\u00e9 \u20ac caf\u00e9</req> \"urn:act\"", client.executePost(base + "/plain", "<req>Zo\u00e9 \u20ac caf\u00e9</req>", null));
        assertEquals("zipped answer", client.executePost(base + "/gzip", "<r/>", null));
        // A body labelled gzip that is not gzip data makes executePost return null instead of
        // throwing.
        assertNull(client.executePost(base + "/gzip?bad", "<r/>", null));

        // Error statuses also return null; getResponseCode keeps the status and getErrorMessage a
        // text for it.
        assertNull(client.executePost(base + "/error?500", "<r/>", null));
        assertEquals(500, client.getResponseCode());
        assertEquals("Internal Http Error (HTTP_INTERNAL_ERROR)", client.getErrorMessage());
        assertNull(client.executePost(base + "/error?403", "<r/>", null));
        assertEquals(403, client.getResponseCode());

        // Once the timeout is lowered, the stalled server gives null and response code -2.
        client.setTimeout(1);
        assertNull(client.executePost(base + "/slow", "<r/>", null));
        assertEquals(-2, client.getResponseCode());
    }

    @Test
    public void xmlDocumentLoadsSelectsSerializesAndSaves() throws Exception {
        XmlDocument document = new XmlDocument();
        // loadXml accepts whitespace before the XML declaration.
        document.loadXml("  <?xml version=\"1.0\"?><p:a xmlns:p=\"urn:p\"><p:b>text</p:b><c/></p:a>");
        NamespaceMap namespaces = new NamespaceMap();
        namespaces.addNamespace("p", "urn:p");
        assertEquals("text", document.selectNode("/p:a/p:b", namespaces).getTextContent());
        // Without a namespace map the prefixed path cannot match, so null comes back.
        assertNull(document.selectNode("/p:a/p:b", null));
        // selectXml serializes the node alone and redeclares its namespace prefix on it.
        assertEquals("<p:b xmlns:p=\"urn:p\">text</p:b>", document.selectXml("/p:a/p:b", namespaces));
        File file = File.createTempFile("doc", ".xml");
        // Saving to a temporary file and loading it back keeps the namespaced content.
        document.saveToFile(file.getPath());
        XmlDocument again = new XmlDocument();
        again.loadFile(file.getPath());
        assertEquals("text", again.selectNode("/p:a/p:b", namespaces).getTextContent());
        // loadStream reads UTF-8 bytes; the accented letter survives decoding.
        again.loadStream(new ByteArrayInputStream("<x>\u00e9</x>".getBytes(StandardCharsets.UTF_8)));
        assertEquals("\u00e9", again.getRootElement().getTextContent());
        // The ELEMENT kind makes a namespaced element, while the ATTRIBUTE kind is refused with
        // IllegalArgumentException.
        assertEquals("urn:p", document.createElementOfKind(ElementKind.ELEMENT, "p:d", "urn:p").getNamespaceURI());
        assertThrows(IllegalArgumentException.class, () -> document.createElementOfKind(ElementKind.ATTRIBUTE, "d", null));
    }

    @Test
    public void soapExchangeFillsTheTemplateAndChecksActionAndRelatesTo() throws Exception {
        // The exchange is bound to the PinServiceV2Ack template and the service namespace.
        SoapDataExchange exchange = new SoapDataExchange(new AppComponents(RuntimeEnvironment.getApplication()),
                "PinServiceV2Ack", "https://pin-delivery.example/FE_PinDeliveryV2/");
        HashMap<String, String> fields = new HashMap<>();
        // Keys are paths inside the body; each value is written into the matching template
        // element.
        fields.put("/Reference", "4970");
        fields.put("/ack", "Ok");
        // createSoapRequest also fills the Action and To headers and a fresh urn:uuid MessageID,
        // which the answer must later echo in RelatesTo.
        String request = exchange.createSoapRequest("urn:AckPin", "http://to/", fields);
        XmlDocument sent = new XmlDocument();
        sent.loadXml(request);
        assertEquals("urn:AckPin", sent.getDocument().getElementsByTagNameNS("*", "Action").item(0).getTextContent());
        assertEquals("http://to/", sent.getDocument().getElementsByTagNameNS("*", "To").item(0).getTextContent());
        assertEquals("4970", sent.getDocument().getElementsByTagNameNS("*", "Reference").item(0).getTextContent());
        assertEquals("Ok", sent.getDocument().getElementsByTagNameNS("*", "ack").item(0).getTextContent());
        String messageId = sent.getDocument().getElementsByTagNameNS("*", "MessageID").item(0).getTextContent();
        assertTrue(messageId.startsWith("urn:uuid:"));

        String answer = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
                + "<s:Header><a:Action>%s</a:Action><a:RelatesTo>%s</a:RelatesTo></s:Header><s:Body>"
                + "<AckPinResponse xmlns=\"https://pin-delivery.example/FE_PinDeliveryV2/\"><AckPinResult><ErrorCode>7</ErrorCode>"
                + "</AckPinResult></AckPinResponse></s:Body></s:Envelope>";
        HashMap<String, String> values = new HashMap<>();
        // Keys of this map name the fields to read; the placeholder value is replaced with the
        // text found.
        values.put("/AckPinResult/ErrorCode", "?");
        // An answer is accepted when its Action is the request action with Response appended and
        // its RelatesTo equals the sent MessageID; any other action or id is refused.
        assertTrue(exchange.analyseSoapAnswer(String.format(answer, "urn:AckPinResponse", messageId), values));
        assertEquals("7", values.get("/AckPinResult/ErrorCode"));
        assertFalse(exchange.analyseSoapAnswer(String.format(answer, "urn:Other", messageId), new HashMap<>()));
        assertFalse(exchange.analyseSoapAnswer(String.format(answer, "urn:AckPinResponse", "urn:uuid:other"), new HashMap<>()));
        // Skipping the MessageID check lets a mismatched RelatesTo pass, while the Action check
        // still applies.
        exchange.setSkipMessageIdCheck(true);
        assertTrue(exchange.analyseSoapAnswer(String.format(answer, "urn:AckPinResponse", "urn:uuid:other"), new HashMap<>()));

        XmlDocument fault = new XmlDocument();
        fault.loadXml("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><s:Fault><s:Reason>refused</s:Reason><s:Detail>"
                + "<Info xmlns=\"https://pin-delivery.example/FE_PinDeliveryV2/\"><Code>7</Code></Info></s:Detail></s:Fault></s:Body></s:Envelope>");
        // A field list holding only the SOAP fault path, read in the service namespace; the
        // fault's reason text is expected in its value.
        XmlDataField faultFields = new XmlDataField(new ArrayList<>(Arrays.asList(SoapXPath.fault)), "https://pin-delivery.example/FE_PinDeliveryV2/");
        faultFields.loadFromSoapDocument(fault);
        assertTrue(String.valueOf(faultFields.getFieldValue(SoapXPath.fault)).contains("refused"));
    }
}
