/*
 * Asks a SOAP service for proxy settings and keeps the answer for later reads. fetchProxyInfo
 * rewrites the service URL so the post goes to an emulator host address, sends a GetProxyInfo
 * request, and on a parsed answer stores the proxy host, port and Base64 certificate text. After
 * the request, whether it succeeded or an exception was caught, it also records the client's HTTP
 * code and error message. The getters only return what the last fetch stored, so before any fetch
 * they give null, -1 or null; getCertificate decodes the stored text on each call.
 */
package brilavio.proxy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import brilavio.fw.android.AppComponents;
import brilavio.fw.util.Base64;
import brilavio.netinfo.SoapHttpClient;
import brilavio.soap.xml.SoapDataExchange;
import brilavio.utility.logginglayer.abstracted.ILogs;

public class ProxyInfoFetcher {
   private String host = null;
   /**
    * -1 means no port is known; a fetch that throws puts this value back.
    */
   private int port = -1;
   private String certificate = null;
   /**
    * Copied from the client at the end of every fetch; -1 and null until the first fetch.
    */
   private int httpCode = -1;
   private String message = null;

   public String getHost() {
      return this.host;
   }

   /**
    * Returns true only when an answer came back and all three result paths were read from it. A
    * null answer or a failed analysis returns false but leaves the previous host, port and
    * certificate in place, while an exception clears them.
    */
   public boolean fetchProxyInfo(AppComponents components, String serviceUrl) {
      ILogs.IMonitoringManager.LogMonitoring("Begin....", "SmartPinEmulator", "getHostEmulatorIpAddress");
      boolean success = false;
      String soapAnswer = null;
      String soapAction = String.format("%s%s", "http://tempuri.org/", "IService/GetProxyInfo");
      SoapHttpClient client = new SoapHttpClient(soapAction);

      try {
         int hostStart = serviceUrl.indexOf("://") + 3;
         int portIndex = serviceUrl.indexOf(":", hostStart);
         int pathIndex = serviceUrl.indexOf("/", hostStart);
         // With no slash after the host, the host and port run to the end.
         if(pathIndex < 0) pathIndex = serviceUrl.length();
         int hostEnd;
         // A colon counts as the port only before the first slash after the host.
         if(portIndex > 0 && portIndex < pathIndex) {
            hostEnd = portIndex;
         } else {
            hostEnd = pathIndex;
         }

         // The request is posted to the emulator's host loopback address instead of the service host,
         // or to the address that the system property brilavio.emulatorHost names
         String emulatorHost = System.getProperty("brilavio.emulatorHost", "10.0.2.2");
         String emulatorUrl = serviceUrl.substring(0, hostStart) + emulatorHost + serviceUrl.substring(hostEnd);
         SoapDataExchange exchange = new SoapDataExchange(components, "GetHostProxy", "http://tempuri.org/");
         // The request is built against the original service URL, not the rewritten one.
         String request = exchange.createSoapRequest(soapAction, serviceUrl, new HashMap());
         // A malformed URL throws here and is handled by the catch below.
         URL url = new URL(serviceUrl);
         HashMap headers = new HashMap();
         // The Host header keeps the original service host while the connection goes to the
         // rewritten address.
         headers.put("Host", url.getHost());
         headers.put("Content-Type", "application/soap+xml; charset=utf-8");
         headers.put("Accept-Encoding", "gzip, deflate");
         headers.put("p3p", null);
         client.setHeaders(headers);
         client.setTimeout(5);
         soapAnswer = client.executePost(emulatorUrl, request, null);
         if(soapAnswer != null) {
            ILogs.IMonitoringManager.LogMonitoring("SOAP ANSWER NOT NULL [" + soapAnswer + "]", "SmartPinEmulator", "getHostEmulatorIpAddress");
            HashMap values = new HashMap();
            // The values are read back after analysis as the results, so analyseSoapAnswer fills
            // this map in place; each key is an answer path.
            values.put("/GetProxyInfoResult/ProxyCertificate", "?");
            values.put("/GetProxyInfoResult/ProxyHost", "?");
            values.put("/GetProxyInfoResult/ProxyPort", "?");
            if(exchange.analyseSoapAnswer(soapAnswer, values)) {
               this.certificate = (String)values.get("/GetProxyInfoResult/ProxyCertificate");
               this.host = (String)values.get("/GetProxyInfoResult/ProxyHost");
               // A missing or non-numeric port makes parseInt throw, which lands in the catch and
               // clears all three fields even though certificate and host were just set.
               this.port = Integer.parseInt((String)values.get("/GetProxyInfoResult/ProxyPort"));
               ILogs.IMonitoringManager.LogMonitoring("Analyse Server Answer OK", "SmartPinEmulator", "getHostEmulatorIpAddress");
               success = true;
            } else {
               ILogs.IMonitoringManager.LogMonitoring("ERROR: Wrong Analyse of soap answer !!!", "SmartPinEmulator", "getHostEmulatorIpAddress");
            }
         } else {
            // A null answer is reported with the client's HTTP code and error message; the fields
            // are not reset on this path.
            String errorText = "SOAP Error: Http Code = [" + client.getResponseCode() + "] Message = [" + client.getErrorMessage() + "]";
            ILogs.IMonitoringManager.LogMonitoring(errorText, "SmartPinEmulator", "getHostEmulatorIpAddress");
         }
      } catch (Exception e) {
         ILogs.IMonitoringManager.LogMonitoring("Error occurs !!!", "SmartPinEmulator", "getHostEmulatorIpAddress");
         ILogs.IExceptionManager.LogException(e, "SmartPinEmulator");
         if(soapAnswer != null) {
            ILogs.IMonitoringManager.LogMonitoring("Soap Answer = [" + soapAnswer + "]", "SmartPinEmulator", "getHostEmulatorIpAddress");
         } else {
            ILogs.IMonitoringManager.LogMonitoring("Soap Answer is null... ", "SmartPinEmulator", "getHostEmulatorIpAddress");
         }

         // Back to the unset values, so a fetch that throws leaves no partial result.
         this.host = null;
         this.port = -1;
         this.certificate = null;
      }

      // Runs after both the normal and the caught-exception path, so these always describe the
      // latest request.
      this.httpCode = client.getResponseCode();
      this.message = client.getErrorMessage();
      return success;
   }

   public int getPort() {
      return this.port;
   }

   public Certificate getCertificate() {
      Certificate result = null;
      // Null or empty text returns null without building a certificate factory.
      if(this.certificate != null && this.certificate.length() != 0) {
         ByteArrayInputStream stream = null;
         try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // A bad Base64 string or certificate throws, is logged with the raw text, and the
            // method returns null.
            stream = new ByteArrayInputStream(Base64.decode(this.certificate));
            result = factory.generateCertificate(stream);
            // The cast assumes an X.509 result; a ClassCastException would also fall into the
            // catch and leave result already set.
            ILogs.IMonitoringManager.LogMonitoring("ca=" + ((X509Certificate)result).getSubjectDN(), "SmartPinEmulator", "getCertificate");
         } catch (Exception e) {
            ILogs.IMonitoringManager.LogMonitoring("Error Certificate [" + this.certificate + "] !!!", "SmartPinEmulator", "getCertificate");
            ILogs.IMonitoringManager.LogMonitoring("", "SmartPinEmulator", "getCertificate");
            ILogs.IExceptionManager.LogException(e, "SmartPinEmulator getCertificate");
         } finally {
            // The stream stays null if the factory or decode failed before it was created, so it
            // is closed only when it exists.
            if(stream != null) {
               try {
                  stream.close();
               } catch (IOException ignored) {
               }
            }
         }
      }

      return result;
   }

   public int getHttpCode() {
      return this.httpCode;
   }

   public String getMessage() {
      return this.message;
   }
}
