/*
 * Client for a SOAP PIN-delivery service, configured through setters and then driven by
 * processRequestCardholder. That method signs a GetPin request with a MAC, posts it (or takes the
 * stored canned answer instead), parses the reply, decodes the encrypted PIN with the caller's pin
 * key and the same timestamp, and posts an AckPin request. testEmulatorHostIpAddress can replace
 * the shared connection entry with host, port and certificate fetched from an emulator URL. The
 * customer and key given to setCustomer feed every SmartPinCoding built here, and outcomes come
 * back as SmartPinResult objects.
 */
package brilavio.smartpin.service;

import android.content.Context;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.HashMap;

import brilavio.ct.digest.Sha256Digest;
import brilavio.customer.abstracted.ICustomerSecure;
import brilavio.fw.util.HexCodec;
import brilavio.fw.android.AppComponents;
import brilavio.netinfo.CertificateEntry;
import brilavio.netinfo.SoapHttpClient;
import brilavio.pinblock.PinBlockSmartPin;
import brilavio.proxy.ProxyInfoFetcher;
import brilavio.smartpin.coding.SmartPinCoding;
import brilavio.soap.xml.SoapDataExchange;
import brilavio.utility.logginglayer.abstracted.ILogs;

public class SmartPinService
{
	/**
	 * Built from the Android context and handed to ProxyInfoFetcher and to each SoapDataExchange.
	 */
	private AppComponents soapHelper;
	private String serviceUrl;
	/**
	 * Bearer token passed to createSoapRequest and to every executePost, for both GetPin and
	 * AckPin.
	 */
	private String httpToken;
	/**
	 * Seconds; applied through setTimeout only to the GetPin post.
	 */
	private int timeout;
	private boolean debugMode;
	/**
	 * When non-null it replaces the generated timestamp, so the MAC and the PIN decoding both use
	 * this fixed value.
	 */
	private String timeStamp;
	/**
	 * Becomes true after a successful fetch or a 404 or -2 outcome, after which
	 * testEmulatorHostIpAddress stops contacting the emulator.
	 */
	private boolean emulatorChecked;
	private ICustomerSecure customer;
	private String customerKey; 
	/**
	 * Proxy host, port and optional certificate passed to every executePost; null means no such
	 * entry.
	 */
	private CertificateEntry connection;
	//
	// WHEN SET, THIS ANSWER IS USED INSTEAD OF CALLING THE SERVER (SIMULATION)
	private String soapAnswer;
	
	public SmartPinService(Context context)
	{
		soapHelper = new AppComponents(context);
		// The trailing slash matters because method paths such as IPinService/GetPin are appended
		// with plain concatenation.
		serviceUrl = "https://pin-service.example/FE_PinDelivery/";
		timeout = 30;
		debugMode = false;
		
		httpToken = null;
		customer = null;
		customerKey = null;
		timeStamp = null;
		emulatorChecked = false; 
		soapAnswer = null; 
		
	}	
	
	public void setTimeout(int timeoutSecond)
	{
		// timeout used for the connection with server
		timeout = timeoutSecond;
	}
	
	public void setDebug(boolean debugParam)
	{
		// enable debug behaviour and logs
		debugMode = debugParam;
	}
	
	public void setHttpParameters(String bearerToken)
	{
		httpToken = bearerToken;
		// Dropping the connection here means later posts go out without any proxy entry set
		// earlier.
		connection = null;
	}
	
	public void setHttpParameters(String bearerToken, String proxyHost, int proxyPort)
	{
		setHttpParameters(bearerToken, proxyHost, proxyPort, null);
	}
	
	public void setHttpParameters(String bearerToken, String proxyHost, int proxyPort, Certificate certificate)
	{
		CertificateEntry connectionReceived = null;
		
		httpToken = bearerToken;
		
		// A null host or a port of zero or less, for example port 0, leaves connectionReceived
		// null, so any earlier connection is discarded rather than kept.
		if((proxyHost == null) || (proxyPort <= 0))
		{
			if(debugMode)
			{
				// LOG IF NO PROXY ONLY...
				ILogs.IDebugManager.LogDebug("Proxy is null ...", "SmartPinService", "setHttpParameters");
			}
		}
		else
		{
			// The certificate may be null when reached through the three-argument overload.
			connectionReceived = new CertificateEntry(proxyHost, proxyPort, certificate);
		}
		
		connection = connectionReceived;
	}
	
	//
	// TEST EXISTENCE OF SMARTPIN EMULATOR (SKIPPED ONCE THE CHECK IS DONE)
	//
	public SmartPinResult testEmulatorHostIpAddress(String emulatorUrl)
	{
		SmartPinResult spResult; 
		boolean result; 
		String errorMessage; 
		int errorCode; 
		int httpCode; 
		ProxyInfoFetcher httpResult;
		String ipAddress; 
		int portNumber;
		Certificate caCertificate;
		
		if(emulatorChecked == false)
		{
			// JUST ONE TEST TO CHECK VALIDITY OF SMARTPIN EMULATOR !
			httpResult = new ProxyInfoFetcher(); 
			result = httpResult.fetchProxyInfo(soapHelper, emulatorUrl);
			
			if(result)
			{
				//
				// THE EMULATOR URL IS CORRECT 
				ILogs.IMonitoringManager.LogMonitoring("SmartPinEmulator well managed", "SmartPinService", "testEmulatorHostIpAddress");
				
				ipAddress = httpResult.getHost();
				portNumber = httpResult.getPort(); 
				ILogs.IMonitoringManager.LogMonitoring("SmartPinEmulator Host = ["+ipAddress+"]", "SmartPinService", "testEmulatorHostIpAddress");
				// The connection is replaced only for a non-empty host and a positive port;
				// otherwise the previous entry stays, yet the check is still marked done.
				if(ipAddress != null && ipAddress.length() > 0)
				{
					if(portNumber > 0)
					{ 
						caCertificate = httpResult.getCertificate();
						connection = new CertificateEntry(ipAddress, portNumber, caCertificate);
					}
				}
				emulatorChecked = true;
			}
			else
			{
				//
				// EMULATOR URL INADAPTED
				if(httpResult.getHttpCode() == 404)
				{
					// IF HTTP 404
					emulatorChecked = true;
					ILogs.IMonitoringManager.LogMonitoring("Server binding not implemented ", "SmartPinService", "testEmulatorHostIpAddress");
				}
				else if(httpResult.getHttpCode() == -2)
				{
					emulatorChecked = true;
					ILogs.IMonitoringManager.LogMonitoring("Server close connection (refused)", "SmartPinService", "testEmulatorHostIpAddress");
				}			
				else
				{
					// emulatorChecked STAYS FALSE SO THE TEST IS DONE AGAIN NEXT TIME
					ILogs.IMonitoringManager.LogMonitoring("SmartPinEmulator NOT managed", "SmartPinService", "testEmulatorHostIpAddress");
				
				}
			}
			
			// Success, 404 and -2 all give 0; any other failure gives -1200 and allows a retry on
			// the next call.
			errorCode = (emulatorChecked) ? 0 : -1200;
			errorMessage = httpResult.getMessage();
			httpCode = httpResult.getHttpCode();
		
			spResult = new SmartPinResult(emulatorChecked, errorCode, httpCode, errorMessage, null); 
		}
		else
		{
			//
			// CHECK IS ALREADY PERFORMED !
			spResult = new SmartPinResult(emulatorChecked, 0, 0, null, null); 
		}
		
		return spResult; 	
	}
	
	//
	// MUST BE SET BY SDK USER to allow encryption according to customer key.
	//
	public void setCustomer(ICustomerSecure customerReceived, String keyReceived)
	{
		//
		// THIS IS THE CUSTOMER KEY GENERATION/CLASS
		customer = customerReceived; 
		customerKey = keyReceived; 	
	}
	
	//
	// USE TO SET A SPECIFIC TIME STAMP INSTEAD OF THE GENERATED ONE
	//
	public void setTimeStamp(String timeStampReceived)
	{
		timeStamp = timeStampReceived;
	}
	
	//
	// WHEN SET, THE SERVER IS NOT CALLED AND THIS ANSWER IS ANALYSED
	//
	public void setSoapAnswer(String soapAnswerReceived)
	{
		soapAnswer = soapAnswerReceived; 
	}
	
	public String getCryptedControlValue( String pinCode)
	{
		// A fresh coder is built on each call, so it always uses the current customer and key.
		SmartPinCoding coder = new SmartPinCoding(customer, customerKey);
		
		return coder.getCryptedKeyWord(pinCode);
	}
	
	//
	// IN ORDER TO RETURN THE HEX DIGEST ON LOWER CASE 
	//
	public String getHashControlValue(String controlValue) throws IOException
	{
		Sha256Digest digest = new Sha256Digest();
		// Hashes the bytes of the string in the platform default charset; a null controlValue
		// throws NullPointerException.
		byte[] hashed = (digest.compute(controlValue.getBytes()));
		// LOWERCASE 
		String hashedControlValue = HexCodec.encode(hashed);
		// A SHA-256 digest is 32 bytes, so the result is 64 lowercase hex characters.
		hashedControlValue = hashedControlValue.toLowerCase();
		
		return hashedControlValue; 
	}
	
	//
	// processRequestCardholder IS ONLY FOR SERVER SMARTPIN
	//
	public SmartPinResult processRequestCardholder( String requestRef,  
			String custRef, String pinKey, String controlValue) 
	{
		// result stays false unless a PIN is decoded or the simulation path reports success; every
		// failure path overwrites errorCode.
		boolean result = false;
		int errorCode = -1000; 
		int httpCode = -1; 
		String httpResult = null;
		String errorMessage = null; 
		HashMap<String,String> payLoads; 
		HashMap<String,String> answerPayLoads; 
		String url; 
		String mac; 
		boolean simulation = false;
		String timestamp = null;
		
		SmartPinResult spResult = null; 
		
		try {			
			//
			// THIS IS THE CUSTOMER KEY GENERATION/CLASS
			SmartPinCoding coder = new SmartPinCoding(customer, customerKey);
			
			// GET TIME STAMP AT FIRST...
			timestamp = timeStamp;
			// The timestamp is fixed once here because the same value must go into the MAC, the
			// request payload and decodeSmartPin.
			if(timestamp  == null)
			{
				timestamp = coder.getTimeStamp();
			}
			
			// The MAC is computed over the lowercased control value, while the payload below
			// carries controlValue exactly as given.
			mac = coder.getRequestMac(requestRef, custRef, controlValue.toLowerCase(), timestamp);
			if(mac != null)
			{
				// SEND PIN REQUEST
				url = String.format("%s%s", serviceUrl, "IPinService/GetPin");
				if(debugMode)
				{
					ILogs.IDebugManager.LogDebug("Begin SoapDataExchange Section ", "SmartPinService", "processRequestCardholder");
				}
				SoapDataExchange request = new SoapDataExchange(soapHelper,  "PinService", serviceUrl);
				// The secured flag of the exchange simply follows debugMode.
				if(debugMode == true)
				{
					request.setSecured(true);
				}
				else
				{
					request.setSecured(false);
				}
				payLoads = new HashMap<String, String>();				
				payLoads.put("/RequestRef", requestRef);
				payLoads.put("/Customer_REF", custRef);
				payLoads.put("/ControlValue", controlValue);
				payLoads.put("/TIME", timestamp);
				payLoads.put("/MAC", mac);
						
				//
				// CREATE SOAP CLEAR REQUEST ...
				ILogs.IMonitoringManager.LogMonitoring("Before createSoapRequest ", "SmartPinService", "processRequestCardholder");
				String soapRequest = request.createSoapRequest(url, httpToken, payLoads);
				ILogs.IMonitoringManager.LogMonitoring("After createSoapRequest ", "SmartPinService", "processRequestCardholder");
				// Only the length of the request is logged, through describeContent, never its
				// content.
				ILogs.IMonitoringManager.LogMonitoring(String.format("CLEAR REQUEST[%s]", describeContent(soapRequest)), "SmartPinService", "processRequestCardholder");
				
				//
				// NORMAL PROCESS -> CONNECT TO SERVER
				if( soapAnswer == null)
				{
					// NORMAL WORKFLOW ...
					SoapHttpClient http = new SoapHttpClient(url);
					if(debugMode == true)
					{
						http.setDebug(true);
					}
					else
					{
						http.setDebug(false);
					}
					// USE TIMEOUT PARAMETERS 
					http.setTimeout(timeout);
					httpResult = http.executePost(httpToken, soapRequest, connection);
					//
					ILogs.IMonitoringManager.LogMonitoring(String.format("SOAP ANSWER[%s]", describeContent(httpResult)), "SmartPinService", "processRequestCardholder");
					
					httpCode = http.getResponseCode();
					errorMessage = http.getErrorMessage(); 
				}
				else
				{
					// Simulation pretends to be HTTP 200 and turns off the message id check, since
					// the canned answer cannot match this request's id.
					httpCode = 200; 
					// HERE WE JUST SIMULATE WITH THE GIVEN ANSWER
					httpResult = soapAnswer;
					errorMessage = "SIMULATION";
					request.setSkipMessageIdCheck(true);
					ILogs.IMonitoringManager.LogMonitoring(" <<<<<<<<<<<<<< SIMULATION >>>>>>>>>>>>>", "SmartPinService", "processRequestCardholder");
					simulation = true; 
				}
				
				
				// CHECK RETURN 
				if( httpResult == null)
				{
					// ERROR DURING HTTP EXECUTION
					errorCode = -1004;
					
					ILogs.IMonitoringManager.LogMonitoring("SOAP ANSWER IS NULL", "SmartPinService", "processRequestCardholder");
					// A negative code comes from the HTTP client itself, so its error message is
					// logged; otherwise the server's code is reported.
					if( httpCode < 0)
					{
						ILogs.IMonitoringManager.LogMonitoring(errorMessage+" (code="+httpCode+")", "SmartPinService", "processRequestCardholder");
					}
					else
					{
						ILogs.IMonitoringManager.LogMonitoring(String.format("No Answer From Server, http code= %d", httpCode), "SmartPinService", "processRequestCardholder");
					}
					errorMessage = "Server answer is null";
					
				}
				else
				{
					
					ILogs.IMonitoringManager.LogMonitoring("SOAP ANSWER NOT NULL", "SmartPinService", "processRequestCardholder");
					
					answerPayLoads = new HashMap<String, String>();				
					// The "?" values are placeholders that analyseSoapAnswer fills from the reply,
					// keyed by path.
					answerPayLoads.put("/GetPinResult/EncryptedPin", "?");
					answerPayLoads.put("/GetPinResult/ErrorCode", "?");
					answerPayLoads.put("/GetPinResult/ErrorMessage", "?");
		
					if( request.analyseSoapAnswer(httpResult, answerPayLoads))
					{
						// Returned error code other than 0 means there is an error
						String error = answerPayLoads.get("/GetPinResult/ErrorCode");
						String log = String.format("SOAP ANSWER: ErrorCode = %s", error);
						ILogs.IMonitoringManager.LogMonitoring(log, "SmartPinService", "processRequestCardholder");
						// A non-numeric ErrorCode makes parseInt throw, which ends in the catch
						// block with -1100.
						errorCode = Integer.parseInt(error);
						//
						// CHECK IF CORRECTLY PROCESSED AND RECEIVE AN ENCRYPTED PIN
						if( errorCode == 0)
						{
							// In simulation no PIN is decoded and no ack is sent; success is
							// reported with the message "0000".
							if( simulation == false)
							{
								String encrypted = answerPayLoads.get("/GetPinResult/EncryptedPin");
								ILogs.IMonitoringManager.LogMonitoring("SOAP ANSWER: encryptedPin received", "RequestPinService", "reception");
								// The reply carries the PIN cryptogram as hex, decoded to bytes
								// before PinBlockSmartPin unwraps it with pinKey and the request
								// timestamp.
								byte[] encryptedPin = HexCodec.decode(encrypted);
			
								
								// GET BLOCK FROM CRYPTOGRAM
								PinBlockSmartPin calculator = new PinBlockSmartPin();	
								String smartPin = calculator.decodeSmartPin(encryptedPin, pinKey, timestamp);
								if( debugMode == true)
								{
									// the pin value itself is never logged
									ILogs.IMonitoringManager.LogMonitoring("PIN = "+((smartPin != null) ? "****" : null), "SmartPinService", "reception");
								}
								
								if( smartPin != null)
								{
									//Send ack
									payLoads.put("/ack", "Ok");
									result = true;
									// THE PIN IS RETURNED AS MESSAGE
									errorMessage = smartPin;
								}
								else
								{
									// ERROR DURING PIN DECODING
									errorCode = -1001;
									//Send Nack
									payLoads.put("/ack", "Failed");
									errorMessage = "unable to decode pin";
									ILogs.IMonitoringManager.LogMonitoring(errorMessage, "SmartPinService", "reception");
								}		
								// The ack is posted whether decoding succeeded or failed, telling
								// the server Ok or Failed.
								url = String.format("%s%s", serviceUrl, "IPinService/AckPin");
								SoapDataExchange requestAck = new SoapDataExchange(soapHelper,  "PinServiceAck", serviceUrl);
								String soapRequestAck = requestAck.createSoapRequest(url, httpToken, payLoads);
								ILogs.IMonitoringManager.LogMonitoring(String.format("CLEAR REQUEST[%s]", describeContent(soapRequestAck)), "SmartPinService", "processRequestCardholder");
								SoapHttpClient httpAck = new SoapHttpClient(url);
								if(debugMode == true)
								{
									httpAck.setDebug(true);
								}
								else
								{
									httpAck.setDebug(false);
								}
								// httpCode now holds the ack's response code, and that is the code
								// returned to the caller.
								httpResult = httpAck.executePost(httpToken, soapRequestAck, connection);
								httpCode = httpAck.getResponseCode();
								String log2 = String.format("http code -> %d", httpCode);
								ILogs.IMonitoringManager.LogMonitoring(log2, "SmartPinService", "processRequestCardholder");
								if(httpResult != null)
								{
									ILogs.IMonitoringManager.LogMonitoring(String.format("SOAP ANSWER ACK[%s]", describeContent(httpResult)), "SmartPinService", "processRequestCardholder");	
								}
								else
								{
									// a decoded PIN stays the message
									if( result == false)
									{
										errorMessage = "Ack has not been received by Server";
									}
									ILogs.IMonitoringManager.LogMonitoring("SOAP ANSWER ACK IS NULL", "SmartPinService", "processRequestCardholder");
								}
								
							}
							else
							{
								result = true; 
								errorMessage = "0000";
								ILogs.IMonitoringManager.LogMonitoring("(SIMULATION)", "SmartPinService", "processRequestCardholder");
							}
						}
						else
						{
							// When the server reports a non-zero code, its own error code and
							// message are passed through unchanged.
							errorMessage = answerPayLoads.get("/GetPinResult/ErrorMessage");

							String log2 = String.format("SOAP ANSWER: Error(%d) Message = %s", errorCode, errorMessage);
							ILogs.IMonitoringManager.LogMonitoring(log2, "SmartPinService", "processRequestCardholder");
							
						}
	
					}
					else
					{
						// IN CASE OF ANALYSIS FAILED
						errorCode = -1003;
						errorMessage = "Server answer not well analyzed";
						
						ILogs.IMonitoringManager.LogMonitoring("SOAP ANSWER NOT WELL ANALYZED", "SmartPinService", "processRequestCardholder");
	
					}
				}
			}
			else
			{
				// BAD MAC
				errorCode = -1002;
				errorMessage = "Wrong mac computation";
				httpCode = -1;
			}
			
		} 
		catch (Exception e) {
			ILogs.IMonitoringManager.LogMonitoring("EXCEPTION ->"+e.getClass().getName(), "SmartPinService", "processRequestCardholder");	
			
			ILogs.IExceptionManager.LogException(e,"SmartPinService");
			// Any exception, including one from the coder or parsing, maps to -1100, while
			// httpCode keeps whatever value it last held.
			errorCode = -1100;
			errorMessage = "Error occurs during pin process";
			
		}
		finally
		{
			ILogs.IMonitoringManager.LogMonitoring("finally ("+errorCode+")", "SmartPinService", "processRequestCardholder");
		}
		
		// The request reference is echoed back so the caller can match the result to its request.
		spResult = new SmartPinResult(result, errorCode, httpCode, errorMessage, requestRef); 
		return spResult; 
	}

	private static String describeContent(String content)
	{
		// Logging only the size keeps SOAP payloads out of the logs; for example a 512-character
		// answer logs as "512 chars".
		return (content == null) ? "null" : (content.length() + " chars");
	}

	
}
