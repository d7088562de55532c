/*
 * Robolectric tests for the two PIN retrieval services, run against a local PinDeliveryServer that
 * reads its cards from a stub file and records each acknowledgement it receives. Before each test
 * a fresh server starts on a free port and the emulator host property is set to loopback; after
 * each test the server stops. The second service takes name, issuer, PAN and expiry in that order,
 * while the first takes the PAN first and a hashed or encrypted control value made by the service
 * itself. Results are checked through their toString form, so status, code, httpCode and message
 * are asserted as substrings.
 */
package brilavio.smartpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import android.app.Application;
import android.content.Context;

import brilavio.customer.secure.CustomerSecure;
import brilavio.fw.android.AppComponents;
import brilavio.proxy.ProxyInfoFetcher;
import brilavio.smartpin.service.SmartPinService;
import brilavio.smartpin.service.SmartPinServicev2;
import brilavio.utility.logginglayer.DebugManager;
import brilavio.utility.logginglayer.ExceptionManager;
import brilavio.utility.logginglayer.MemoryManager;
import brilavio.utility.logginglayer.MonitoringManager;
import brilavio.utility.logginglayer.abstracted.ILogs;
import pindelivery.PinDeliveryServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartPinServiceTest {

    /**
     * Card data for the stub server; the tests expect the card with PAN and expiry 1228 to yield
     * PIN 4821, and its proxy= lines feed the emulator check.
     */
    static final Path CARDS = Paths.get("stubs/pindelivery/cards.txt");
    static final String SECRET = "0123456789ABCDEFFEDCBA98765432100011223344556677";
    static final String PAN = "4970101234567890";

    private final Context context = RuntimeEnvironment.getApplication();
    private PinDeliveryServer server;
    private String url;

    @Before
    public void start() throws Exception {
        // Logging is set up before every test, ahead of any service call.
        ILogs.initialize(new MonitoringManager(), new DebugManager(), new ExceptionManager(), new MemoryManager());
        // Port 0 makes the server pick a free port, which getPort then reports.
        server = new PinDeliveryServer(0, CARDS);
        url = "http://127.0.0.1:" + server.getPort() + "/FE_PinDeliveryV2/";
        // Tests whose URLs name other hosts rely on this property to reach the local servers.
        System.setProperty("brilavio.emulatorHost", "127.0.0.1");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Binds and at once closes a socket on a system-chosen port, giving a port where nothing
     * listens, used to provoke connection failures.
     */
    static int freePort() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Builds the second service for one address with the shared secret; null and -1 fill the
     * remaining HTTP parameters.
     */
    private SmartPinServicev2 serviceV2(String address) {
        SmartPinServicev2 service = new SmartPinServicev2(context);
        service.setCustomer(new CustomerSecure(SECRET), "GroupeUp");
        service.setHttpParameters(address, null, -1);
        return service;
    }

    @Test
    public void secondServiceGetsThePinAndAcksIt() {
        // A successful fetch returns PIN 4821 as the message and sends exactly one
        // acknowledgement, recorded as the PAN followed by Ok.
        String result = serviceV2(url).processRequestCardholder("Marie", "GUP", PAN, "1228").toString();
        assertTrue(result, result.contains("status=true, code=0") && result.contains("message=4821"));
        assertEquals(1, server.getAcks().size());
        assertEquals(PAN + " Ok", server.getAcks().get(0));
    }

    @Test
    public void secondServiceReportsFailures() throws Exception {
        // Expiry 0101 does not match the card, giving code 3 with the server's message; an unknown
        // PAN gives code 1.
        String wrong = serviceV2(url).processRequestCardholder("Marie", "GUP", PAN, "0101").toString();
        assertTrue(wrong, wrong.contains("status=false, code=3") && wrong.contains("message=Wrong control value"));
        String unknown = serviceV2(url).processRequestCardholder("Marie", "GUP", "4970000000000000", "1228").toString();
        assertTrue(unknown, unknown.contains("code=1,") && unknown.contains("Unknown card"));

        // Nothing listens on the free port, so no answer arrives and the service reports -1004.
        String none = serviceV2("http://127.0.0.1:" + freePort() + "/").processRequestCardholder("Marie", "GUP", PAN, "1228").toString();
        assertTrue(none, none.contains("code=-1004") && none.contains("Server answer is null"));

        // setSoapAnswer supplies a canned envelope, so the result has httpCode 200 and message
        // 0000, and the server records no acknowledgement.
        SmartPinServicev2 simulated = serviceV2(url);
        simulated.setSoapAnswer("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
                + "<s:Header><a:Action>https://pin-delivery.example/FE_PinDeliveryV2/IPinService/GetPinResponse</a:Action></s:Header>"
                + "<s:Body><GetPinResponse xmlns=\"https://pin-delivery.example/FE_PinDeliveryV2/\"><GetPinResult>"
                + "<ErrorCode>0</ErrorCode></GetPinResult></GetPinResponse></s:Body></s:Envelope>");
        String simulation = simulated.processRequestCardholder("Marie", "GUP", PAN, "1228").toString();
        assertTrue(simulation, simulation.contains("status=true, code=0, httpCode=200, message=0000"));
        assertTrue(server.getAcks().isEmpty());
    }

    @Test
    public void firstServiceTakesHashedOrCryptedControlValues() throws Exception {
        SmartPinService service = new SmartPinService(context);
        service.setCustomer(new CustomerSecure(SECRET), "GroupeUp");
        service.setHttpParameters(url);
        // The first service accepts both the hashed and the encrypted form of expiry 1228, while a
        // hash of 0101 gives code 3.
        String hashed = service.processRequestCardholder(PAN, "GUP", "Marie", service.getHashControlValue("1228")).toString();
        assertTrue(hashed, hashed.contains("status=true, code=0") && hashed.contains("message=4821"));
        String crypted = service.processRequestCardholder(PAN, "GUP", "Marie", service.getCryptedControlValue("1228")).toString();
        assertTrue(crypted, crypted.contains("message=4821"));
        String wrong = service.processRequestCardholder(PAN, "GUP", "Marie", service.getHashControlValue("0101")).toString();
        assertTrue(wrong, wrong.contains("code=3"));
        // Only the two successful fetches send acknowledgements; the failed one sends none.
        assertEquals(2, server.getAcks().size());
        // The control hash is SHA-256 in lowercase hex, as the standard digest of abc shows.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", service.getHashControlValue("abc"));
    }

    @Test
    public void aDecodedPinStaysTheMessageWhenTheAckGetsNoAnswer() throws Exception {
        // A relay on loopback forwards every request except the acknowledgement to the stub server
        // and answers AckPin with 500.
        HttpServer noAck = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noAck.createContext("/", exchange -> {
            byte[] request = exchange.getRequestBody().readAllBytes();
            if (!new String(request, java.nio.charset.StandardCharsets.UTF_8).contains("AckPin")) {
                // Forwarding to the stub server keeps the PIN fetch itself working.
                HttpURLConnection forward = (HttpURLConnection) new URL(url).openConnection();
                forward.setDoOutput(true);
                forward.getOutputStream().write(request);
                byte[] answer = forward.getInputStream().readAllBytes();
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
            } else {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        noAck.start();
        try {
            String address = "http://127.0.0.1:" + noAck.getAddress().getPort() + "/FE_PinDeliveryV2/";
            String second = serviceV2(address).processRequestCardholder("Marie", "GUP", PAN, "1228").toString();
            // Both services keep status true and the PIN 4821 as message although the
            // acknowledgement failed; httpCode carries the 500 of that last exchange.
            assertTrue(second, second.contains("status=true, code=0, httpCode=500, message=4821"));
            SmartPinService first = new SmartPinService(context);
            first.setCustomer(new CustomerSecure(SECRET), "GroupeUp");
            first.setHttpParameters(address);
            String one = first.processRequestCardholder(PAN, "GUP", "Marie", first.getHashControlValue("1228")).toString();
            assertTrue(one, one.contains("status=true, code=0, httpCode=500, message=4821"));
        } finally {
            noAck.stop(0);
        }
    }

    @Test
    public void emulatorCheckTakesTheProxyOrMarksItselfDone() throws Exception {
        // The test expects this host name to reach the local stub server through the emulator host
        // property set in start.
        String emulatorUrl = "http://pin-delivery.example:" + server.getPort() + "/FE_PinDeliveryV2/";
        ProxyInfoFetcher fetcher = new ProxyInfoFetcher();
        // The fetcher reads the proxy host, port and certificate that the stub server publishes
        // from the proxy lines of its cards file.
        assertTrue(fetcher.fetchProxyInfo(new AppComponents(context), emulatorUrl));
        assertEquals("127.0.0.1", fetcher.getHost());
        assertEquals(3128, fetcher.getPort());
        assertEquals("CN=proxy.stand-in", ((X509Certificate) fetcher.getCertificate()).getSubjectX500Principal().getName());

        SmartPinServicev2 service = serviceV2(url);
        // The first check on a service succeeds with httpCode 200; a second call returns httpCode
        // 0, so the check then reports itself already done.
        assertEquals("SmartPinResult[status=true, code=0, httpCode=200, message=null, reference=null]",
                service.testEmulatorHostIpAddress(emulatorUrl).toString());
        assertTrue(service.testEmulatorHostIpAddress(emulatorUrl).toString().contains("code=0, httpCode=0"));

        File withoutProxy = File.createTempFile("cards", ".txt");
        // The cards file is rewritten without its proxy= lines, so the second server has no proxy
        // to publish.
        Files.write(withoutProxy.toPath(), Files.readAllLines(CARDS).stream().filter(l -> !l.startsWith("proxy=")).collect(Collectors.toList()));
        PinDeliveryServer plain = new PinDeliveryServer(0, withoutProxy.toPath());
        try {
            String notFound = new SmartPinService(context).testEmulatorHostIpAddress("http://h:" + plain.getPort() + "/").toString();
            // A 404 answer still counts as success with code 0.
            assertTrue(notFound, notFound.contains("status=true, code=0, httpCode=404"));
        } finally {
            plain.stop();
        }
        // With nothing listening the check still reports success, with -2 as httpCode.
        String refused = serviceV2(url).testEmulatorHostIpAddress("http://h:" + freePort() + "/").toString();
        assertTrue(refused, refused.contains("status=true, code=0, httpCode=-2"));

        // Counts the hits on a server that answers every request with 500.
        AtomicInteger calls = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            calls.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            SmartPinService retried = new SmartPinService(context);
            String failed = retried.testEmulatorHostIpAddress("http://h:" + failing.getAddress().getPort() + "/").toString();
            // Unlike a 404 or a refused connection, a 500 fails the check with code -1200, and the
            // count of 2 shows that a failed check runs again on the next call instead of being
            // marked done.
            assertTrue(failed, failed.contains("status=false, code=-1200, httpCode=500"));
            retried.testEmulatorHostIpAddress("http://h:" + failing.getAddress().getPort() + "/");
            assertEquals(2, calls.get());
        } finally {
            failing.stop(0);
        }
        // A fetcher that has fetched nothing has no certificate.
        assertNull(new ProxyInfoFetcher().getCertificate());
    }
}
