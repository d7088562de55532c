/*
 * Runs a SOAP PIN retrieval against a remote service. The setters store the action, proxy,
 * customer credentials, timeout, debug flag, an optional fixed timestamp and an optional canned
 * answer, and processRequestCardholder reads these fields directly, so they must be set before it
 * is called. A request encrypts the control value, computes a MAC, posts a GetPin request and
 * parses the answer. It then decodes the returned PIN block and posts an AckPin request that
 * reuses the same field map. testEmulatorHostIpAddress can replace the proxy with one fetched from
 * an emulator host, and does so at most once per instance after it succeeds.
 */
package brilavio.smartpin.service;

import android.content.Context;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.HashMap;

import brilavio.ct.digest.Sha256Digest;
import brilavio.customer.abstracted.ICustomerSecure;
import brilavio.proxy.ProxyInfoFetcher;
import brilavio.fw.android.AppComponents;
import brilavio.fw.util.HexCodec;
import brilavio.netinfo.CertificateEntry;
import brilavio.netinfo.SoapHttpClient;
import brilavio.pinblock.PinBlockSmartPin;
import brilavio.smartpin.coding.SmartPinCoding;
import brilavio.soap.xml.SoapDataExchange;
import brilavio.utility.logginglayer.abstracted.ILogs;

public class SmartPinServicev2
{
  /**
   * When set, the GetPin post is skipped; an answer whose error code is 0 then yields message
   * "0000" with no PIN decode and no AckPin post.
   */
  private String       soapAnswer      = null;

  /**
   * Both service URLs are built by appending "IPinService/GetPin" or "IPinService/AckPin" with no
   * separator, so this prefix must end with a slash.
   */
  private String       baseUrl         = null;
  /**
   * Applied only to the GetPin client; the AckPin client is never given a timeout.
   */
  private int          timeout         = 0;
  /**
   * Besides client logging, this flag is passed to SoapDataExchange.setSecured for the GetPin
   * request.
   */
  private boolean      debug           = false;

  /**
   * The same action is sent with both the GetPin and the AckPin posts.
   */
  private String       soapAction      = null;

  /**
   * Customer and key feed every SmartPinCoding built here, both for control value encryption and
   * for the MAC; they stay null until setCustomer is called.
   */
  private ICustomerSecure customer          = null;
  private String       customerKey     = null;
  /**
   * When null, each request takes a fresh timestamp from SmartPinCoding; whichever value is used
   * goes into the MAC, the /TIME field and the PIN decode, so all three must agree.
   */
  private String       timeStamp       = null;

  private AppComponents soapContext     = null;
  
  /**
   * Passed unchanged to every executePost call; it is null until a setter or the emulator check
   * sets it.
   */
  private CertificateEntry proxy             = null;

  /**
   * Set true after a successful fetch, an HTTP 404 or a code of -2; any other failure leaves it
   * false so the next call fetches again.
   */
  private boolean      emulatorChecked = false;

  /**
   * Defaults: fixed base URL, timeout 30, debug off, and no action, customer, timestamp, proxy or
   * canned answer.
   */
  public SmartPinServicev2(final Context context)
  {
    soapContext = new AppComponents(context);

    baseUrl = "https://pin-delivery.example/FE_PinDeliveryV2/";

    timeout = 30;
    debug = false;

    soapAction = null;
    customer = null;
    customerKey = null;
    timeStamp = null;
    emulatorChecked = false;
    soapAnswer = null;
  }
  
  // a non-null answer is used instead of calling the server (simulation)
  public void setSoapAnswer(String soapAnswer) {
	this.soapAnswer = soapAnswer;
  }
  
  /**
   * Clears any proxy set earlier, so later posts get a null proxy.
   */
  public void setHttpParameters(final String soapAction)
  {
    this.soapAction = soapAction;
    this.proxy = null;
  }

  public void setHttpParameters(final String soapAction, final String host,
      final int port)
  {
    setHttpParameters(soapAction, host, port, null);
  }
  
  /**
   * A proxy is kept only for a non-null host and a positive port; anything else, for example port
   * 0, drops any earlier proxy. The certificate may be null through the three-argument overload.
   */
  public void setHttpParameters(final String soapAction, final String host, final int port, Certificate cert) {
	    this.soapAction = soapAction;
	    if ((host != null) && (port > 0)) {
	      proxy = new CertificateEntry(host, port, cert);
	    } else {
	      if (debug) {
	        ILogs.IDebugManager.LogDebug("Proxy is null ...", "SmartPinServicev2",
	            "setHttpParameters");
	      }

	      proxy = null;
	    }

	  }

  public void setCustomer(final ICustomerSecure customer,
      String customerKey)
  {
    this.customer = customer;
    this.customerKey = customerKey;
  }

  public void setTimeout(int time)
  {
    timeout = time;
  }

  public void setDebug(boolean debug)
  {
    this.debug = debug;
  }

  /**
   * A fixed timestamp is reused for every later request until it is set back to null.
   */
  public void setTimeStamp(String aTimeStamp)
  {
    timeStamp = aTimeStamp;
  }

  /**
   * Example: on a first call whose fetch fails with HTTP 404, the instance is marked checked and
   * returns code 0 with the 404 and the fetcher's message. A failure with code 500 returns -1200
   * and stays unmarked. Once marked, calls return status true with zero codes and no message.
   */
  public SmartPinResult testEmulatorHostIpAddress(String ip)
  {
    SmartPinResult result = null;

    if (!emulatorChecked)
    {
      ProxyInfoFetcher proxyInfo = new ProxyInfoFetcher();
      if (proxyInfo.fetchProxyInfo(soapContext, ip))
      {
        ILogs.IMonitoringManager.LogMonitoring("SmartPinEmulator well managed", classname,
            "testEmulatorHostIpAddress");

        String host = proxyInfo.getHost();
        int port = proxyInfo.getPort();

        ILogs.IMonitoringManager.LogMonitoring("SmartPinEmulator Host = [" + host + "]", classname,
            "testEmulatorHostIpAddress");
        // A successful fetch without a non-empty host and a positive port still marks the check
        // done but leaves the current proxy as it was.
        if ((host != null) && (host.length() > 0) && (port > 0))
        {
          // Load the Trusted Proxy here
          Certificate cert = proxyInfo.getCertificate();
          proxy = new CertificateEntry(host, port, cert);
        }

        emulatorChecked = true;
      }
      else
      {
        if (proxyInfo.getHttpCode() == 404)
        {
          emulatorChecked = true;
          ILogs.IMonitoringManager.LogMonitoring("Server binding not implemented ", classname,
              "testEmulatorHostIpAddress");
        }
        else if (proxyInfo.getHttpCode() == -2)
        {
          emulatorChecked = true;
          ILogs.IMonitoringManager.LogMonitoring("Server close connection (refused)", classname,
              "testEmulatorHostIpAddress");
        }
        else
        {
          ILogs.IMonitoringManager.LogMonitoring("SmartPinEmulator NOT managed", classname,
              "testEmulatorHostIpAddress");
        }
      }
      // Fetch failures that were accepted (404 or -2) also report code 0 here; only unaccepted
      // failures report -1200.
      int code = emulatorChecked == true ? 0 : -1200;
      result = new SmartPinResult(emulatorChecked, code, proxyInfo.getHttpCode(),
          proxyInfo.getMessage(), null);
    }
    else
    {
      result = new SmartPinResult(emulatorChecked, 0, 0, null, null);
    }

    return result;
  }

  /**
   * Uses the same customer and key encryption that processRequestCardholder applies to the control
   * value.
   */
  public String getCryptedControlValue(final String controlValue)
  {
    SmartPinCoding smartPinCoding = new SmartPinCoding(customer, customerKey);

    return smartPinCoding.getCryptedKeyWord(controlValue);
  }

  /**
   * SHA-256 of the control value's bytes in the platform default charset, encoded as lower-case
   * hex: 32 digest bytes give 64 characters. A null controlValue throws NullPointerException.
   */
  public String getHashControlValue(final String controlValue)
      throws IOException
  {
    Sha256Digest sha256 = new Sha256Digest();
    String hash = HexCodec.encode(sha256.compute(controlValue.getBytes())).toLowerCase();
    return hash;
  }

  /**
   * Status codes on return: -1002 when no MAC is produced, -1004 for a null answer, -1003 when the
   * answer can't be analysed, -1001 when the PIN can't be decoded, -1100 on any exception, and
   * otherwise the server's ErrorCode. returnHttpCode stays -1 when no post was made.
   */
  public SmartPinResult processRequestCardholder(final String cardHolderRef,
      final String customerRef, final String ref, final String controlValue)
  {
    String service = null;
    String message = null;
    String requestId = null;
    int statusCode = -1000;
    int returnHttpCode = -1;
    boolean status = false;
    boolean simulation = false;
    try
    {
      String encryptedPin = null;
      SmartPinCoding smartpinCoding = new SmartPinCoding(customer, customerKey);
      String controlValueCrypted = smartpinCoding.getCryptedKeyWord(controlValue);

      String currentTimeStamp = timeStamp;
      if (currentTimeStamp == null) currentTimeStamp = smartpinCoding.getTimeStamp();

      // get Mac
      String mac = smartpinCoding.getReferenceMac(ref, customerRef,
          controlValueCrypted, currentTimeStamp);
      // A null MAC ends the request before any network call.
      if (mac != null)
      {
        service = String.format("%s%s", baseUrl, "IPinService/GetPin");

        if (debug) ILogs.IDebugManager.LogDebug("Begin SoapDataExchange Section ",
            classname, "processRequestCardholder");

        SoapDataExchange soapDataExchange = new SoapDataExchange(soapContext,
            "PinServiceV2", baseUrl);
        soapDataExchange.setSecured(debug);

        // Keys are element paths. The map is reused for the AckPin request, which therefore
        // carries these same fields plus /RequestId and /ack.
        HashMap<String, String> dataSend = new HashMap<String, String>();
        dataSend.put("/Reference", ref);
        dataSend.put("/Customer_REF", customerRef);
        dataSend.put("/ControlValue", controlValueCrypted);
        dataSend.put("/TIME", currentTimeStamp);
        dataSend.put("/MAC", mac);

        dataSend.put("/ControlValueIsEncrypted", "true");

        ILogs.IMonitoringManager.LogMonitoring("Before createSoapRequest ", classname,
            "processRequestCardholder");
        String soapRequest = soapDataExchange.createSoapRequest(service,
            soapAction, dataSend);
        ILogs.IMonitoringManager.LogMonitoring("After createSoapRequest ", classname,
            "processRequestCardholder");

        ILogs.IMonitoringManager.LogMonitoring(String.format("REQUEST length[%d]",
            soapRequest != null ? soapRequest.length() : 0), classname,
            "processRequestCardholder");

        // A canned answer is treated as HTTP 200 with message "SIMULATION" and takes the parse
        // path below like a real answer.
        String serverAnswer = soapAnswer;
        if (serverAnswer == null)
        {
          SoapHttpClient client = new SoapHttpClient(service);
          client.setDebug(debug);
          client.setTimeout(timeout);
          serverAnswer = client.executePost(soapAction, soapRequest, proxy);
          ILogs.IMonitoringManager.LogMonitoring(String.format("ANSWER length[%d]",
              serverAnswer != null ? serverAnswer.length() : 0), classname,
              "processRequestCardholder");
          // This message is logged only when the answer is null and the code is negative; every
          // later path overwrites it.
          returnHttpCode = client.getResponseCode();
          message = client.getErrorMessage();
        }
        else {
        	// simulates the return of the pin service
        	
        	message = "SIMULATION";
        	returnHttpCode = 200;
        	simulation = true;
        	// The canned answer cannot match the message id of the request built above, so that
        	// check is turned off.
        	soapDataExchange.setSkipMessageIdCheck(true);
        	ILogs.IMonitoringManager.LogMonitoring(" <<<<<<<<<<<<<< SIMULATION >>>>>>>>>>>>>", classname,
                    "processRequestCardholder");
        }

        if (serverAnswer != null)
        {
          ILogs.IMonitoringManager.LogMonitoring("SOAP ANSWER NOT NULL", classname,
              "processRequestCardholder");

          // Each key names a path to read from the answer; the values are read back only after
          // analyseSoapAnswer returns true.
          HashMap<String, String> answerTree = new HashMap<String, String>();
          answerTree.put("/GetPinResult/EncryptedPin", "?");
          answerTree.put("/GetPinResult/ErrorCode", "?");
          answerTree.put("/GetPinResult/ErrorMessage", "?");
          answerTree.put("/GetPinResult/RequestID", "?");

          message = "Server answer not well analyzed";

          if (soapDataExchange.analyseSoapAnswer(serverAnswer, answerTree))
          {
            String sErrorCode = answerTree.get("/GetPinResult/ErrorCode");
            ILogs.IMonitoringManager.LogMonitoring(String.format("SOAP ANSWER: ErrorCode = %s", sErrorCode), classname,
                "processRequestCardholder");
            // A non-numeric ErrorCode throws NumberFormatException, which the catch below reports
            // as -1100.
            statusCode = Integer.parseInt(sErrorCode);
            // A non-zero server code becomes statusCode as it is, with the server's message and
            // status false; no decode or ack follows.
            if (statusCode != 0)
            {
              message = answerTree.get("/GetPinResult/ErrorMessage");
              ILogs.IMonitoringManager.LogMonitoring(String.format("SOAP ANSWER: Error(%d) Message = %s", statusCode, message), classname,
                  "processRequestCardholder");
            }
            else if (simulation == false)
            {
              encryptedPin = answerTree.get("/GetPinResult/EncryptedPin");
              ILogs.IMonitoringManager.LogMonitoring("SOAP ANSWER: encryptedPin = " + (encryptedPin != null ? "****" : "null"), "RequestPinService",
                  "reception");

              requestId = answerTree.get("/GetPinResult/RequestID");
              ILogs.IMonitoringManager.LogMonitoring("SOAP ANSWER: RequestID = " + requestId, "RequestPinService",
                  "reception");

              // The request id lets the AckPin request refer to this GetPin exchange.
              dataSend.put("/RequestId", requestId);

              byte[] blockCrypted_cmd = null;
              blockCrypted_cmd = HexCodec.decode(encryptedPin);

              // The decode key is cardHolderRef when it is non-empty, otherwise ref, together with
              // the same timestamp that went into the MAC.
              PinBlockSmartPin pinblockSmartpin = new PinBlockSmartPin();
              // the decoded pin is returned as the result message
              message = pinblockSmartpin.decodeSmartPin(blockCrypted_cmd,
                  cardHolderRef != null && !cardHolderRef.isEmpty() ? cardHolderRef : ref, currentTimeStamp);

              if (debug) ILogs.IMonitoringManager.LogMonitoring("PIN = " + (message != null ? "****" : "null"), "SmartPinServicev2",
                  "reception");

              // The /ack field reports the decode outcome to the server: "Ok" with status true, or
              // "Failed" with code -1001.
              if (message != null)
              {
                dataSend.put("/ack", "Ok");
                status = true;
              }
              else
              {
                dataSend.put("/ack", "Failed");
                message = "unable to decode pin";
                statusCode = -1001;
                status = false;

                ILogs.IMonitoringManager.LogMonitoring(message, "SmartPinServicev2", "reception");
              }

              // The acknowledgement is posted whether or not decoding succeeded.
              String service_ack = String.format("%s%s", baseUrl,
                  "IPinService/AckPin");
              String soapRequest_ack = new SoapDataExchange(soapContext,
                  "PinServiceV2Ack", baseUrl)
                  .createSoapRequest(service_ack, soapAction, dataSend);

              ILogs.IMonitoringManager.LogMonitoring(String.format("REQUEST length[%d]",
                  soapRequest_ack != null ? soapRequest_ack.length() : 0),
                  classname, "processRequestCardholder");

              String answer = null;

              SoapHttpClient client_ack = new SoapHttpClient(service_ack);
              client_ack.setDebug(debug);
              // returnHttpCode is overwritten here, so after a decode the result reports the
              // AckPin HTTP code rather than the GetPin code.
              answer = client_ack.executePost(soapAction, soapRequest_ack, proxy);
              returnHttpCode = client_ack.getResponseCode();

              ILogs.IMonitoringManager.LogMonitoring(String.format("http code -> %d", returnHttpCode),
                  classname, "processRequestCardholder");

              if (answer == null)
              {
                ILogs.IMonitoringManager.LogMonitoring("SOAP ANSWER ACK IS NULL", classname,
                    "processRequestCardholder");
                // A missing ack answer replaces the decode error text; a decoded PIN stays the
                // message. Status and statusCode keep their earlier values.
                if (!status) message = "Ack has not been received by Server";
              }
              else
              {
                ILogs.IMonitoringManager.LogMonitoring(String.format("ANSWER ACK length[%d]", answer.length()),
                    classname, "processRequestCardholder");
              }
            }
            else
            {
              // A simulated success returns the fixed message "0000" with code 0.
              status = true;
              message = "0000";
              statusCode = 0;
              ILogs.IMonitoringManager.LogMonitoring("(SIMULATION)", classname,
                      "processRequestCardholder");
            }
          }
          else
          {
            status = false;
            message = "Server answer not well analyzed";
            statusCode = -1003;
            ILogs.IMonitoringManager.LogMonitoring("SOAP ANSWER NOT WELL ANALYZED", classname,
                "processRequestCardholder");
          }
        }
        else
        {
          status = false;
          ILogs.IMonitoringManager.LogMonitoring("SOAP ANSWER IS NULL", classname,
              "processRequestCardholder");
          statusCode = -1004;

          // A negative code logs the client's own error text; otherwise only the HTTP code is
          // logged.
          if (returnHttpCode < 0)
          {
            ILogs.IMonitoringManager.LogMonitoring(message + " (code=" + returnHttpCode + ")", classname,
                "processRequestCardholder");
          }
          else
          {
            ILogs.IMonitoringManager.LogMonitoring(String.format("No Answer From Server, http code= %d",
                returnHttpCode), classname, "processRequestCardholder");
          }

          // The caller always gets this fixed text on a null answer, whatever the client reported.
          message = "Server answer is null";
        }
      }
      else
      {
        status = false;
        message = "Wrong mac computation";
        statusCode = -1002;
      }
    }
    catch (Exception e)
    {
      // Only the exception class name goes to the monitoring log; the full exception goes to the
      // exception log.
      String logMessage = "EXCEPTION ->" + e.getClass().getName();
      ILogs.IMonitoringManager.LogMonitoring(logMessage, classname,
          "processRequestCardholder");
      ILogs.IExceptionManager.LogException(e, classname);
      statusCode = -1100;
      message = "Error occurs during pin process";
    }
    finally
    {
      // Logs the final statusCode on every path, including after an exception.
      ILogs.IMonitoringManager.LogMonitoring("finally" + " (" + statusCode + ")", classname,
          "processRequestCardholder");
    }

    // cardHolderRef is returned in the result just as it was passed in, even when ref was used as
    // the decode key.
    return new SmartPinResult(status, statusCode, returnHttpCode, message,
        cardHolderRef);
  }

  /**
   * The source tag for most log calls here; a few calls pass other literal tags.
   */
  private static String classname = "SmartPinServicev2";
}
