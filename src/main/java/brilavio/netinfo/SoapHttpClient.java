/*
 * Sends one SOAP request as an HTTP or HTTPS POST and returns the server's reply body as a UTF-8
 * string. The caller builds the client with a SOAPAction value, may set a timeout, extra headers
 * and debug logging, and then calls executePost. executePost picks a socket factory and an
 * optional proxy, writes the request and reads the status line. It unwraps a gzip body when the
 * reply asks for it and reads the body with readStream. The status, or -1 or -2, and any failure
 * text are left in fields for getResponseCode and getErrorMessage to read after the call.
 */
package brilavio.netinfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import brilavio.utility.logginglayer.abstracted.ILogs;

/**
 * Holds state between calls: responseCode and errorMessage are reset at the start of each
 * executePost, so one instance should not be shared by threads posting at the same time.
 */
public class SoapHttpClient {

	public static final String HEADER_USER_AGENT = "User-Agent";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_HOST = "Host";
	public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	public static final String HEADER_CONNECTION = "Connection";
	public static final String KEEP_ALIVE_PROPERTY = "http.keepAlive";
	public static final String HEADER_P3P = "p3p";

	/**
	 * Set only for the length of an executePost call; every exit path disconnects it and sets it
	 * back to null.
	 */
	private HttpURLConnection connection;
	/**
	 * -1 means no status was received, -2 means a timeout or a refused connection, and any other
	 * value is the HTTP status.
	 */
	private int responseCode;
	private String errorMessage;
	private boolean debug;
	private String soapAction;
	private URL url;
	/**
	 * In milliseconds, used for both the connect and the read timeout; the constructor sets 30000.
	 */
	private int timeout;
	/**
	 * Extra request headers, applied after the built-in ones, so an entry with the same name
	 * replaces the built-in value.
	 */
	private Map<String, String> headers;

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Wraps a platform SSL socket factory and limits every socket it creates to TLSv1.2 only.
	 */
	private final class TlsSocketFactory extends SSLSocketFactory {
		private SSLSocketFactory delegate;

		@Override
		public final Socket createSocket() throws IOException {
			return enableTls12(delegate.createSocket());
		}

		/**
		 * Probes one unconnected socket for the protocols the context supports and keeps the
		 * wanted ones in the order of the wanted list. For example, a supported set of {SSLv3,
		 * TLSv1.3, TLSv1.2} gives [TLSv1.2, TLSv1.3].
		 */
		private static String[] pickTlsProtocols(SSLContext c) {
			final String[] goodTlsProtocolsToForce = new String[] { "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" };
			String[] supportedProtocols;

			SSLSocket enabledSocket;
			enabledSocket = null;
			try {
				enabledSocket = (SSLSocket) c.getSocketFactory().createSocket();
				supportedProtocols = enabledSocket.getSupportedProtocols();
				// binarySearch below needs this array to be sorted.
				Arrays.sort(supportedProtocols);
			} catch (Exception e) {
				// Any failure while probing falls back to TLSv1 alone.
				supportedProtocols = new String[] { "TLSv1" };
				return supportedProtocols;
			} finally {
				if (enabledSocket != null) {
					try {
						enabledSocket.close();
					} catch (IOException e) {
					}
				}
			}

			List<String> goodProtocols;
			goodProtocols = new ArrayList<String>();
			for (int i = 0; i < goodTlsProtocolsToForce.length; ++i) {
				int index;

				index = Arrays.binarySearch(supportedProtocols, goodTlsProtocolsToForce[i]);
				if (index >= 0) {
					goodProtocols.add(goodTlsProtocolsToForce[i]);
				}
			}

			return goodProtocols.toArray(new String[0]);
		}

		/**
		 * Sockets that are not SSLSockets, and null, pass through unchanged.
		 */
		private static Socket enableTls12(Socket socket) {
			if (socket != null && (socket instanceof SSLSocket)) {
				((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1.2" });
			}
			return socket;
		}

		@Override
		public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
			return enableTls12(delegate.createSocket(s, host, port, autoClose));
		}

		@Override
		public final Socket createSocket(String host, int port) throws IOException {
			return enableTls12(delegate.createSocket(host, port));
		}

		@Override
		public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			return enableTls12(delegate.createSocket(host, port, localHost, localPort));
		}

		@Override
		public final Socket createSocket(InetAddress host, int port) throws IOException {
			return enableTls12(delegate.createSocket(host, port));
		}

		@Override
		public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
		}

		@Override
		public final String[] getDefaultCipherSuites() {
			return delegate.getDefaultCipherSuites();
		}

		@Override
		public final String[] getSupportedCipherSuites() {
			return delegate.getSupportedCipherSuites();
		}

		/**
		 * Builds a fresh TLS context from the given trust managers. When they are null, the
		 * platform's default trust is used. The key manager argument is not passed to the context.
		 */
		public TlsSocketFactory(KeyManager[] kmf, TrustManager[] tmf, SecureRandom sr) throws KeyManagementException, NoSuchAlgorithmException {
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(null, tmf, sr);
			delegate = c.getSocketFactory();
			pickTlsProtocols(c);
		}
	}

	/**
	 * Reads the stream in 1024-byte chunks into memory until end of stream, then decodes all the
	 * bytes as UTF-8. Each chunk length is logged.
	 */
	private static String readStream(InputStream responseStream) {
		ByteArrayOutputStream bo;
		String content;

		bo = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			for (;;) {
				int len;
				len = responseStream.read(buffer);
				if (len == -1) {
					return bo.toString("UTF-8");
				}
				ILogs.IMonitoringManager.LogMonitoring("THD DEBUG LENGTH READ  " + len, "Request", "convertStreamToString");
				bo.write(buffer, 0, len);
				bo.flush();
			}
		} catch (Exception e) {
			// On a read failure the bytes gathered so far are still decoded and returned. The
			// caller can't tell a cut-off body from a full one.
			ILogs.IMonitoringManager.LogMonitoring("Stream Exception ", "Request", "convertStreamToString");
			ILogs.IExceptionManager.LogException(e, "convertStreamToString");

			// Return whatever was read before the failure.
			try {
				content = bo.toString("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				ILogs.IMonitoringManager.LogMonitoring("Encoding Stream Exception ", "Request", "convertStreamToString");
				ILogs.IExceptionManager.LogException(e1, "convertStreamToString");
				content = null;
			}
		}

		return content;
	}

	/**
	 * Returns the decoded body of a 200 response, else null. Afterwards getResponseCode() is the
	 * HTTP status, -1 if none was received, or -2 on a socket timeout or a refused connection.
	 * getErrorMessage() holds the reason for a failure. Redirects are logged but never followed.
	 */
	public String executePost(String url, String soapRequest, CertificateEntry certificateEntry) {
		InputStream responseStream;
		InputStream rawStream;

		Boolean httpS;
		Boolean ssl;
		Boolean gzipped;
		TlsSocketFactory tlsfactory;
		SSLSocketFactory sf;
		int contentLength;
		String answer;

		tlsfactory = null;
		ssl = false;
		responseStream = null;
		rawStream = null;
		gzipped = false;
		contentLength = 0;
		answer = null;

		// Reset before any work, so a value from an earlier call never leaks into this one.
		responseCode = -1;
		errorMessage = null;

		try {
			ILogs.IMonitoringManager.LogMonitoring("Request:executePost BEGIN : [" + url + "]", "Request", "executePost");

			// The check is case-sensitive: only a lowercase https: prefix builds the TLS factory.
			// A null url throws here and ends in the generic catch.
			httpS = url.startsWith("https:");

			if (httpS == true) {
				ssl = true;

				// A certificate from the entry becomes the only trusted CA in a new in-memory
				// keystore. Without one, the platform's default trust managers are used.
				if (certificateEntry != null) {
					Certificate certif;
					certif = certificateEntry.getCertificate();
					if (certif != null) {
						KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
						keyStore.load(null, null);
						keyStore.setCertificateEntry("ca", certif);
						String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
						TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
						tmf.init(keyStore);
						TrustManager[] tmfs = tmf.getTrustManagers();
						SecureRandom sr = new SecureRandom();
						tlsfactory = new TlsSocketFactory(null, tmfs, sr);
					} else {
						SecureRandom sr = new SecureRandom();
						tlsfactory = new TlsSocketFactory(null, null, sr);
					}
				} else {
					SecureRandom sr = new SecureRandom();
					tlsfactory = new TlsSocketFactory(null, null, sr);
				}

				if (debug) {
					ILogs.IDebugManager.LogDebug("SSL", "Request", "executePost");
				}
			}

			// A malformed URL throws MalformedURLException, which is an IOException, so it is
			// handled by the IOException catch below.
			this.url = new URL(url);

			if (debug) {
				ILogs.IDebugManager.LogDebug("HOST -> [" + this.url.getHost() + "] Port : [" + this.url.getPort() + "]", "Request", "executePost");
			}

			// set up connection.
			HttpURLConnection httpCon;
			// Any non-null certificate entry also routes the request through an HTTP proxy. The
			// proxy host comes from getAlias and the port from getIndex.
			if (certificateEntry != null) {
				Proxy proxy;
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(certificateEntry.getAlias(), certificateEntry.getIndex()));
				ILogs.IMonitoringManager.LogMonitoring(
						"Request:executePost with PROXY : [" + certificateEntry.getAlias() + "] (" + certificateEntry.getIndex() + ")", "Request",
						"executePost");

				// The TLS factory is set on the connection only when the URL started with https:.
				// A URL that is not HTTP fails the cast and lands in the generic catch.
				if (ssl) {
					HttpsURLConnection httpsCon = (HttpsURLConnection) this.url.openConnection(proxy);
					sf = tlsfactory;
					httpsCon.setSSLSocketFactory(sf);
					httpCon = httpsCon;
				} else {
					httpCon = (HttpURLConnection) this.url.openConnection(proxy);
				}
			} else {
				if (ssl == false) {
					httpCon = (HttpURLConnection) this.url.openConnection();
				} else {
					HttpsURLConnection con = (HttpsURLConnection) this.url.openConnection();
					sf = tlsfactory;
					con.setSSLSocketFactory(sf);
					httpCon = con;
				}
			}

			connection = httpCon;
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			// The SOAPAction value is always wrapped in double quotes. A null action gives the
			// literal text "null" in quotes.
			String quotedSoapAction = "\"" + soapAction + "\"";
			connection.setRequestProperty("SOAPAction", quotedSoapAction);
			// The length is counted in UTF-8 bytes, not characters. For example, a request of 10
			// characters holding one é is 11 bytes.
			final byte[] soapRequestBytes = soapRequest.getBytes(StandardCharsets.UTF_8);
			final int soapRequestLength = soapRequestBytes.length;
			connection.setRequestProperty("Content-Length", Integer.toString(soapRequestLength));
			// Fixed-length streaming sends the body without buffering it, so exactly
			// soapRequestLength bytes must be written before the stream is closed.
			connection.setFixedLengthStreamingMode(soapRequestLength);

			connection.setRequestProperty(HEADER_USER_AGENT, "BrilavioAndroid");
			connection.setRequestProperty(HEADER_CONTENT_TYPE, "text/xml");
			connection.setRequestProperty(HEADER_HOST, this.url.getHost());
			// Asking for gzip is why the 200 branch checks Content-Encoding and wraps the stream.
			connection.setRequestProperty(HEADER_ACCEPT_ENCODING, "gzip");
			connection.setRequestProperty(HEADER_CONNECTION, "Keep-Alive");
			connection.setRequestProperty(KEEP_ALIVE_PROPERTY, "false");
			String p3pPolicy = "CP = \"IDC DSP COR ADM DEVi TAIi PSA PSD IVAi IVDi CONi HIS OUR IND CNI\"";
			// A p3p entry in the custom headers replaces the built-in policy. The loop below
			// writes the same value again.
			if (headers != null) {
				if (headers.containsKey(HEADER_P3P)) {
					p3pPolicy = headers.get(HEADER_P3P);
				}
			}
			connection.setRequestProperty(HEADER_P3P, p3pPolicy);
			if (headers != null) {
				Iterator it = headers.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> pairs = (Map.Entry<String, String>) it.next();
					String key;
					String value;

					key = pairs.getKey();
					value = pairs.getValue();
					connection.setRequestProperty(key, value);
				}
			}

			// set the request method to be post.
			connection.setRequestMethod("POST");

			if (debug) {
				ILogs.IDebugManager.LogDebug("Before POST .... (soap length=" + soapRequestLength + ")", "Request", "executePost");
			}

			ILogs.IMonitoringManager.LogMonitoring(" Waiting server connection acceptance .... ", "Request", "executePost");
			// The connection is opened here. Connect timeouts and refusals surface from this call
			// and are caught as -2 below.
			OutputStream os = connection.getOutputStream();
			os.write(soapRequestBytes, 0, soapRequestLength);
			os.flush();
			os.close();

			ILogs.IMonitoringManager.LogMonitoring(" Waiting server answer .... ", "Request", "executePost");
			// Statuses of 400 and above are returned here without an exception. Only the 200 case
			// reads a body.
			responseCode = connection.getResponseCode();
			ILogs.IMonitoringManager.LogMonitoring(" HTTP CODE = " + responseCode, "Request", "executePost");

			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				// Content-length and content-encoding come from the response headers.
				Map<String, List<String>> map = connection.getHeaderFields();
				if (map != null) {
					Set<String> headerField;

					headerField = map.keySet();
					Iterator<String> itr = headerField.iterator();
					// Header names are matched ignoring case, and only the first value of each is
					// used.
					contentLength = 0;

					while (itr.hasNext()) {
						String next;
						List value;
						String ZippedEnd = "Content-Encoding";
						String LengthEnd = "content-length";

						next = itr.next();
						value = map.get(next);
						if (next != null) {
							if (next.equalsIgnoreCase(LengthEnd)) {
								if (value.size() > 0) {
									String lengthString;

									lengthString = (String) value.get(0);
									// A value that is not a number throws NumberFormatException.
									// The generic catch then disconnects, and the method returns
									// null.
									contentLength = Integer.parseInt(lengthString);
								}
							} else {
								if (next.equalsIgnoreCase(ZippedEnd)) {
									if (value.size() > 0) {
										String encoding;
										encoding = (String) value.get(0);
										if (encoding.equalsIgnoreCase("gzip") == true) {
											gzipped = true;
										}
									}
								}
							}
							if (debug) {
								int i;
								for (i = 0; i < value.size(); i++) {
									ILogs.IMonitoringManager.LogMonitoring("THD DEBUG WEB HEADERs  : " + next + " -> (" + (String) value.get(i) + ")",
											"Request", "executePost");
								}
							}
						}
					}
				} else {
					contentLength = 0;
				}

				ILogs.IMonitoringManager.LogMonitoring("THD DEBUG  Content-length = " + contentLength, "Request", "executePost");
				// A missing or zero Content-Length is replaced by 8192. The value only decides
				// whether the body is read; readStream reads to end of stream whatever the length.
				if (contentLength == 0) {
					ILogs.IMonitoringManager.LogMonitoring(" Content-length forced to hard coded value ????", "Request", "executePost");
					contentLength = 8192;
				}

				if (contentLength > 0) {
					responseStream = connection.getInputStream();

					if (gzipped == true) {
						ILogs.IMonitoringManager.LogMonitoring("THD DEBUG  STEP GZIPPED", "Request", "executePost");
						GZIPInputStream input = null;
						rawStream = responseStream;
						// The gzip constructor reads the gzip header at once, so a body that is
						// not gzip fails here with an IOException. rawStream was set first so it
						// still gets closed.
						input = new GZIPInputStream(responseStream);
						responseStream = input;
					}
				} else {
					responseStream = null;
					ILogs.IMonitoringManager.LogMonitoring("Error -> contentLength not set", "Request", "executePost");
				}
				break;

			// For 301, 302 and 303, the headers are only logged. No body is read, and the method
			// returns null.
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_SEE_OTHER:

				Map<String, List<String>> map2 = connection.getHeaderFields();
				if (map2 != null) {

					Set<String> headerField = map2.keySet();

					for (String key : headerField) {
						List<String> value = map2.get(key);
						int i;
						for (i = 0; i < value.size(); i++) {
							ILogs.IMonitoringManager.LogMonitoring(" REDIRECT  = " + key + " -> " + value.get(i), "Request", "executePost");
						}
					}
				}

				responseStream = null;
				break;

			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				errorMessage = "Internal Http Error (HTTP_INTERNAL_ERROR)";
				ILogs.IMonitoringManager.LogMonitoring(" Server Internal Error !!!", "Request", "executePost");
				responseStream = null;
				break;

			// Every status other than 200, 301, 302, 303 and 500 lands here, including 4xx codes.
			default:
				errorMessage = "Unenable to get server answer, http code != " + HttpURLConnection.HTTP_OK;
				ILogs.IMonitoringManager.LogMonitoring(" Connection REFUSED !!! (" + responseCode + ")", "Request", "executePost");
				responseStream = null;
				break;
			}
		} catch (SocketTimeoutException | java.net.ConnectException e) {
			// -2 separates a timeout or a refused connection from -1, which means no status was
			// received.
			responseCode = -2;
			errorMessage = e.getMessage();
			ILogs.IMonitoringManager.LogMonitoring("Timeout Socket Exception !!!!", "Request", "executePost");
			ILogs.IExceptionManager.LogException(e, "executePost");
		} catch (SocketException e) {
			errorMessage = e.getMessage();
			ILogs.IMonitoringManager.LogMonitoring("Socket Exception !!!!", "Request", "executePost");
			ILogs.IExceptionManager.LogException(e, "executePost");
		} catch (IOException e) {
			errorMessage = e.getMessage();
			ILogs.IMonitoringManager.LogMonitoring("IO Exception !!!!", "Request", "executePost");
			ILogs.IExceptionManager.LogException(e, "executePost");
			// Once a response was received, read the error body instead.
			if (contentLength > 0) {
				responseStream = connection.getErrorStream();

				// A success reply has no error stream.
				if (gzipped == true && responseStream != null) {
					try {
						GZIPInputStream input = null;
						rawStream = responseStream;
						input = new GZIPInputStream(responseStream);
						responseStream = input;
					} catch (IOException e1) {
						ILogs.IMonitoringManager.LogMonitoring("EXCEPTION (FROM EXCEPTION) ->" + e1.getClass().getName(), "Request", "executePost");
						ILogs.IExceptionManager.LogException(e1, "executePost");
					}
				}
			}
			// The connection is disconnected here and again in the finally block. The null check
			// there keeps the second call from running twice.
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		} catch (Exception e) {
			errorMessage = e.getMessage();
			ILogs.IMonitoringManager.LogMonitoring("EXCEPTION ->" + e.getClass().getName(), "Request", "executePost");
			ILogs.IExceptionManager.LogException(e, "executePost");
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		} finally {
			// Read whatever response stream was obtained, then release streams and connection.
			try {
				// Runs on every path, so the body of a 200 reply, or an error stream set by the
				// IOException catch, is read before anything is closed.
				if (responseStream != null) {
					answer = readStream(responseStream);
					ILogs.IMonitoringManager.LogMonitoring("Server Answer : [" + answer + "]", "Request", "executePost");
				}
			} finally {
				if (responseStream != null) {
					try {
						responseStream.close();
					} catch (IOException e) {
						errorMessage = e.getMessage();
						ILogs.IMonitoringManager.LogMonitoring("Finally IOException ", "Request", "executePost");
						ILogs.IExceptionManager.LogException(e, "executePost");
					}
				}

				// The raw stream is closed on its own because the gzip wrapper may not exist if
				// its construction failed. A close failure overwrites errorMessage even after a
				// good read.
				if (rawStream != null) {
					try {
						rawStream.close();
					} catch (IOException e) {
						errorMessage = e.getMessage();
						ILogs.IMonitoringManager.LogMonitoring("Finally Zipped IOException ", "Request", "executePost");
						ILogs.IExceptionManager.LogException(e, "executePost");
					}
				}

				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
		}

		// null unless a body was read. A 200 reply whose body read failed partway still returns
		// the partial text.
		return answer;
	}

	/**
	 * Converts seconds to milliseconds, so 45 becomes 45000. Zero means no timeout for
	 * HttpURLConnection. Inputs above 2147483 overflow int.
	 */
	public void setTimeout(int newTimeoutInSeconds) {
		int newTimeoutInMs;
		newTimeoutInMs = newTimeoutInSeconds * 1000;
		timeout = newTimeoutInMs;
	}

	/**
	 * The map is kept by reference, so later changes to it affect the next executePost.
	 */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void setDebug(boolean debugFlag) {
		debug = debugFlag;
	}

	/**
	 * The action is sent as the SOAPAction header on every post made by this instance.
	 */
	public SoapHttpClient(String action) {
		soapAction = action;
		url = null;
		timeout = 30 * 1000;
		this.headers = null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
