/*
 * Reads the card file once in the constructor, skipping lines that start with '#' and blank lines:
 * secret=, customerKey= and proxy= lines set the shared settings, and every other line is split on
 * ';' and stored under its first field, so a later line with the same first field replaces an
 * earlier one. It then serves every path on the loopback address through handle, which parses the
 * SOAP envelope, picks the operation by how the Action header ends, and wraps the result in an
 * envelope whose RelatesTo repeats the MessageID. GetPin checks the MAC, then the card, then the
 * control value (either the SHA-256 of card field 1 or its triple-DES decryption), giving error
 * codes 2, 1 and 3 in that order, and only then builds a PIN block from card fields 3 and 2 and
 * the request TIME. GetProxyInfo is answered only when a proxy= line was read. Any other action
 * gets 404, and any other failure gets 400.
 */
package pindelivery;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import brilavio.ct.des.TripleDesCipher;
import brilavio.ct.mode.CbcMode;
import brilavio.ct.padding.NoPadding;
import brilavio.customer.abstracted.ICustomerSecure;
import brilavio.customer.secure.CustomerSecure;
import brilavio.fw.util.Base64;
import brilavio.fw.util.HexCodec;
import brilavio.pinblock.PinBlockSmartPin;
import brilavio.smartpin.coding.SmartPinCoding;
import brilavio.utility.logginglayer.DebugManager;
import brilavio.utility.logginglayer.ExceptionManager;
import brilavio.utility.logginglayer.MemoryManager;
import brilavio.utility.logginglayer.MonitoringManager;
import brilavio.utility.logginglayer.abstracted.ILogs;

/**
 * Stand-in for the PIN delivery server, which can't be had here: a SOAP 1.2 server on 127.0.0.1
 * that answers GetPin, AckPin and GetProxyInfo from a card file (see cards.txt beside it) and the
 * customer's secret code, checking MACs and control values as the SDK computes them.
 *
 * Start: PinDeliveryServer PORT [CARD_FILE]
 */
public class PinDeliveryServer {

    private static final String ENVELOPE = "http://www.w3.org/2003/05/soap-envelope";
    private static final String ADDRESSING = "http://www.w3.org/2005/08/addressing";

    private final HttpServer server;
    private final Map<String, String[]> cards = new HashMap<>();
    private final List<String> acks = Collections.synchronizedList(new ArrayList<>());
    private String secret;
    private String customerKey;
    private String[] proxy;

    public PinDeliveryServer(int port, Path cardFile) throws IOException {
        for (String line : Files.readAllLines(cardFile, StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            if (line.startsWith("secret=")) {
                secret = line.substring(7).trim();
            } else if (line.startsWith("customerKey=")) {
                customerKey = line.substring(12).trim();
            } else if (line.startsWith("proxy=")) {
                proxy = line.substring(6).trim().split(";");
            } else {
                String[] card = line.split(";");
                cards.put(card[0], card);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Each AckPin received, as "reference ack".
     */
    public List<String> getAcks() {
        return acks;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
            String action = text(request, "Action");
            Element operation = firstElement(request.getElementsByTagNameNS(ENVELOPE, "Body").item(0));
            String body;
            if (action.endsWith("/GetPin")) {
                body = getPin(request);
            } else if (action.endsWith("/AckPin")) {
                acks.add(field(request, "Reference", "RequestRef") + " " + text(request, "ack"));
                body = "<AckPinResult><ErrorCode>0</ErrorCode></AckPinResult>";
            } else if (action.endsWith("/GetProxyInfo") && proxy != null) {
                body = "<GetProxyInfoResult><ProxyHost>" + proxy[0] + "</ProxyHost><ProxyPort>" + proxy[1]
                        + "</ProxyPort><ProxyCertificate>" + proxy[2] + "</ProxyCertificate></GetProxyInfoResult>";
            } else {
                throw new NoSuchMethodException(action);
            }
            answer = "<s:Envelope xmlns:s=\"" + ENVELOPE + "\" xmlns:a=\"" + ADDRESSING + "\"><s:Header>"
                    + "<a:Action s:mustUnderstand=\"1\">" + action + "Response</a:Action>"
                    + "<a:RelatesTo>" + text(request, "MessageID") + "</a:RelatesTo></s:Header><s:Body>"
                    + "<" + operation.getLocalName() + "Response xmlns=\"" + operation.getNamespaceURI() + "\">"
                    + body + "</" + operation.getLocalName() + "Response></s:Body></s:Envelope>";
        } catch (NoSuchMethodException e) {
            status = 404;
            answer = "No such operation: " + e.getMessage();
        } catch (Exception e) {
            status = 400;
            answer = "Bad request: " + e;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The second service sends Reference and an encrypted control value under a reference MAC,
     * the first one RequestRef and the SHA-256 of the control value under a request MAC.
     */
    private String getPin(Document request) throws Exception {
        ICustomerSecure customer = new CustomerSecure(secret);
        SmartPinCoding coding = new SmartPinCoding(customer, customerKey);
        String reference = field(request, "Reference", "RequestRef");
        String customerRef = text(request, "Customer_REF");
        String controlValue = text(request, "ControlValue");
        String time = text(request, "TIME");
        boolean second = request.getElementsByTagNameNS("*", "Reference").getLength() > 0;
        String mac = second ? coding.getReferenceMac(reference, customerRef, controlValue, time)
                : coding.getRequestMac(reference, customerRef, controlValue.toLowerCase(), time);
        String[] card = cards.get(reference);
        if (mac == null || !mac.equals(text(request, "MAC"))) {
            return error(2, "MAC check failed");
        }
        if (card == null) {
            return error(1, "Unknown card");
        }
        boolean hashed = !"true".equals(text(request, "ControlValueIsEncrypted"))
                && controlValue.equalsIgnoreCase(sha256(card[1]));
        if (!hashed && !card[1].equals(decrypt(customer, controlValue))) {
            return error(3, "Wrong control value");
        }
        byte[] block = new PinBlockSmartPin().encodeSmartPin(card[3], card[2], time);
        return "<GetPinResult><EncryptedPin>" + HexCodec.encode(block) + "</EncryptedPin><ErrorCode>0</ErrorCode>"
                + "<ErrorMessage></ErrorMessage><RequestID>" + UUID.randomUUID() + "</RequestID></GetPinResult>";
    }

    private String error(int code, String message) {
        return "<GetPinResult><EncryptedPin></EncryptedPin><ErrorCode>" + code + "</ErrorCode><ErrorMessage>"
                + message + "</ErrorMessage></GetPinResult>";
    }

    /**
     * Reverses SmartPinCoding.getCryptedKeyWord: Base64, triple DES in CBC, zero padding.
     */
    private String decrypt(ICustomerSecure customer, String crypted) {
        try {
            byte[] key = customer.get(ICustomerSecure.SEC_INFO_TYPE.MAC, "smartpin", customerKey);
            byte[] plain = new CbcMode(new TripleDesCipher(key), new NoPadding()).decrypt(Base64.decode(crypted), null);
            int length = plain.length;
            while (length > 0 && plain[length - 1] == 0) {
                length--;
            }
            return new String(plain, 0, length, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String sha256(String text) throws Exception {
        return HexCodec.encode(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String field(Document request, String name, String otherName) {
        String value = text(request, name);
        return value != null ? value : text(request, otherName);
    }

    private static String text(Document request, String localName) {
        Node node = request.getElementsByTagNameNS("*", localName).item(0);
        return node != null ? node.getTextContent() : null;
    }

    private static Element firstElement(Node parent) {
        Node node = parent.getFirstChild();
        while (node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    public static void main(String[] args) throws IOException {
        ILogs.initialize(new MonitoringManager(), new DebugManager(), new ExceptionManager(), new MemoryManager());
        Path cardFile = Paths.get(args.length > 1 ? args[1] : "stubs/pindelivery/cards.txt");
        PinDeliveryServer server = new PinDeliveryServer(Integer.parseInt(args[0]), cardFile);
        System.out.println("PIN delivery stand-in listening on 127.0.0.1:" + server.getPort());
    }
}
