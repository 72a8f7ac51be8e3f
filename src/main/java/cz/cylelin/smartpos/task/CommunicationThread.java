/*
 * Keeps one TCP connection to a payment host on its own thread, optionally over TLS checked
 * against a CA certificate chosen by environment, and hands each ETX-terminated message to a
 * HostSenderListener. A caller calls connectWithTimeout, which starts run and waits until the
 * socket connects, a stop is requested or the wait runs out. run opens the socket, sets connected
 * and then blocks in receiveLoop, while send writes on the caller's thread through the same output
 * stream. disconnect may be called from any thread, and the atomic flags let it and run's cleanup
 * share the closing without doing it twice.
 */
package cz.cylelin.smartpos.task;

import android.os.Build;
import android.os.SystemClock;

import cz.cylelin.smartpos.PmgHostEnvironmentType;
import cz.cylelin.smartpos.util.LogUtils;
import cz.cylelin.smartpos.util.wnsp.WnspUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CommunicationThread extends Thread {
	private static final String logTag = LogUtils.getPaddedTag( CommunicationThread.class );
	/**
	 * Used only in log and toString text; createSslSocket picks its protocol on its own by trying
	 * TLSv1.2 first.
	 */
	private static final String tlsProtocol = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? "TLSv1.2" : "TLSv1";
	private final HostSenderListener listener;
	private final String host;
	private final int port;
	private final boolean useTls;
	private AtomicBoolean paused = new AtomicBoolean( false );
	/**
	 * True from the moment run holds both streams until disconnect's getAndSet clears it; send and
	 * receiveLoop check it before touching the streams.
	 */
	private AtomicBoolean connected = new AtomicBoolean( false );
	/**
	 * Set by disconnect; it cuts connectWithTimeout's wait short and makes run skip the receive
	 * loop.
	 */
	private AtomicBoolean stopRequested = new AtomicBoolean( false );
	/**
	 * Connect timeout in milliseconds for plain and TLS sockets; connectWithTimeout replaces the
	 * 8000 default before the thread starts.
	 */
	private int timeout = 8000;
	/**
	 * Written by the run thread and set back to null by disconnect.
	 */
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	private final PmgHostEnvironmentType environment;

	public CommunicationThread( HostSenderListener listener, String host, int port, boolean useTls, PmgHostEnvironmentType env ) {
		this.listener = listener;
		this.host = host;
		this.port = port;
		this.useTls = useTls;
		this.environment = env;
	}

	/**
	 * Logs and swallows a close failure so disconnect goes on to close the other stream and the
	 * socket.
	 */
	private void closeQuietly( Closeable closeable ) {
		if( closeable != null ) {
			try {
				closeable.close();
			} catch( IOException e ) {
				LogUtils.error( logTag, "Unable to close Host " + closeable.getClass().getSimpleName() + "  stream", e );
			}
		}
	}

	private void closeSocket( Socket socket ) {
		if( socket != null ) {
			try {
				socket.close();
			} catch( IOException e ) {
				LogUtils.error( logTag, "Unable to close Host " + socket.getClass().getSimpleName() + "  socket", e );
			}
		}

	}

	/**
	 * Reads until the stream ends, connected turns false or a read fails, and in every case leaves
	 * by throwing ListeningIsOver. Closing the socket from disconnect makes the blocked read fail
	 * with an IOException, which is how another thread ends this loop.
	 */
	private void receiveLoop() throws ListeningIsOver {
		ByteArrayOutputStream baos = new ByteArrayOutputStream( 1024 );
		byte[] buffer = new byte[1024];
		int read;

		try {
			while( connected.get() && ( ( read = inputStream.read( buffer ) ) != -1 ) ) {
				// A message is passed on at each ETX byte, wherever it falls within a chunk; bytes
				// after it stay buffered as the start of the next message.
				for( int i = 0; i < read; i++ ) {
					// The ETX byte is kept in the message: a 7-byte chunk with ETX at index 4
					// delivers a 5-byte message that ends in ETX.
					baos.write( buffer[i] );
					// a message is complete when an ETX (0x03) byte arrives
					if( buffer[i] == WnspUtils.ETX ) {
						int bufLen = baos.size();
						byte[] dataByte = baos.toByteArray();

						// bufLen always equals dataByte.length here; the reset then reuses the
						// same buffer for the next message.
						listener.onBytesReceived( dataByte, bufLen );
						baos.reset();
					}
				}
			}
		} catch( IOException e ) {
			LogUtils.error( logTag, "An Exception occurred during reading from socket", e );
		}

		throw new ListeningIsOver();
	}

	/**
	 * Builds a TLS socket whose server chain must reach the CA chosen for environment, connects it
	 * within timeout and finishes the handshake before returning, so trust, session and hostname
	 * failures are thrown here and end run instead of showing up on the first read.
	 */
	private SSLSocket createSslSocket() throws IOException, KeyManagementException, NoSuchAlgorithmException, CertificateException {
		/* Setup client SSL factory to use bellow defined certificate to verify server certs. */
		CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
		byte[] derCaData = new byte[0];  //no certificate

		if( environment == PmgHostEnvironmentType.UAT ) {
			derCaData = "-----BEGIN CERTIFICATE-----\nMIIE/TCCA+WgAwIBAgIJAJdiSWVZllxkMA0GCSqGSIb3DQEBBAUAMIGvMQswCQYDVQQGEwJDWjEXMBUGA1UECBMOQ3plY2ggUmVwdWJsaWMxDjAMBgNVBAcTBVByYWhhMR4wHAYDVQQKExVXaW5jb3IgTml4ZG9yZiBzLnIuby4xEDAOBgNVBAsTB3NlcnZlcnkxHTAbBgNVBAMTFGNhLndpbmNvci1uaXhkb3JmLmN6MSYwJAYJKoZIhvcNAQkBFhdhZG1pbkB3aW5jb3Itbml4ZG9yZi5jejAeFw0wNTExMjMxMzM3MjFaFw0xNTExMjExMzM3MjFaMIGvMQswCQYDVQQGEwJDWjEXMBUGA1UECBMOQ3plY2ggUmVwdWJsaWMxDjAMBgNVBAcTBVByYWhhMR4wHAYDVQQKExVXaW5jb3IgTml4ZG9yZiBzLnIuby4xEDAOBgNVBAsTB3NlcnZlcnkxHTAbBgNVBAMTFGNhLndpbmNvci1uaXhkb3JmLmN6MSYwJAYJKoZIhvcNAQkBFhdhZG1pbkB3aW5jb3Itbml4ZG9yZi5jejCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALwmdAVw6IPEUXkgenAV1go682YWEUYVdx3SzxND03bdJkdOULmncleJG4ZFjjcPEAq37NiDCE4R4kJIPzmpJTo4x81Georb9YF3NYNnItUL6jJGeiDLVZs+ZslyTtFNmyPwpG2dsBab6Ebv9W1oLSH2QNPkkEOnEq0BXrfJ0QnPd762VhMi/xUf4/5vlC0/VJ1BN4i5BbpsAAZB6K6i/lxey0zEkzALtt11JujVGWBsD0ET7HSGE60IAMQ/xHTiijJxmsOA0kvl0Xm5K/HmR+ZGRgPiV3/kO4bMkFladJYhJg5AOuC5gLqMPcqKW5nU3UMMUiTQOTnHCc57IyxgDgECAwEAAaOCARgwggEUMB0GA1UdDgQWBBSiHD25wR3sWbhyRjKywMdXoBLDAzCB5AYDVR0jBIHcMIHZgBSiHD25wR3sWbhyRjKywMdXoBLDA6GBtaSBsjCBrzELMAkGA1UEBhMCQ1oxFzAVBgNVBAgTDkN6ZWNoIFJlcHVibGljMQ4wDAYDVQQHEwVQcmFoYTEeMBwGA1UEChMVV2luY29yIE5peGRvcmYgcy5yLm8uMRAwDgYDVQQLEwdzZXJ2ZXJ5MR0wGwYDVQQDExRjYS53aW5jb3Itbml4ZG9yZi5jejEmMCQGCSqGSIb3DQEJARYXYWRtaW5Ad2luY29yLW5peGRvcmYuY3qCCQCXYkllWZZcZDAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBAUAA4IBAQAwgdmohrDf5lS9nn6HfRv6vd4485yKecaonbFRRA15YC3E80BTtj3BzXbRdap8SDDwm4KGHi8RjZ5D9iAv8hbx65UrCMCs+ylkmxTwhztFbk9BT+m3J5oDAh82VsxYzZ4MFG147yrpZHySYio8eV7bsKPSg2K6mMgHgDAPBn+LwnBZUbeOXhgRtMnbfkLYml3eED9dQBcvUHPyrcGs1nSf2fWtPBZQYqHYndiEgG5+jB9P7kMM5w3owixxEsXScmkrM/IWyLf9KGf+tISWnLvaiXbBPmjRlwsp5CL7gParU3JwzudfjFZErE0iorwcZv8BqeFxIvcvNCxS8wcjMMYt\n-----END CERTIFICATE-----\n"
					.getBytes( "UTF-8" );

		} else if( environment == PmgHostEnvironmentType.PRODUCTION ) {
			derCaData = "-----BEGIN CERTIFICATE-----\nMIIEQzCCAyugAwIBAgIQFjWBm6HVCIpESSkSPVGdwDANBgkqhkiG9w0BAQUFADBxMSYwJAYJKoZIhvcNAQkBFhdhZG1pbkB3aW5jb3Itbml4ZG9yZi5jejELMAkGA1UEBhMCQ1oxHjAcBgNVBAoTFVdpbmNvciBOaXhkb3JmIHMuci5vLjEaMBgGA1UEAxMRV2luY29yIE5peGRvcmYgQ0EwHhcNMDcwNzEwMTkzNjI4WhcNMjcwNzEwMTk0NTM2WjBxMSYwJAYJKoZIhvcNAQkBFhdhZG1pbkB3aW5jb3Itbml4ZG9yZi5jejELMAkGA1UEBhMCQ1oxHjAcBgNVBAoTFVdpbmNvciBOaXhkb3JmIHMuci5vLjEaMBgGA1UEAxMRV2luY29yIE5peGRvcmYgQ0EwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDVjITsIAKIO4Qsyj+LSzNLOCFSOQnARWggHxVi4ZF37pAiSUml9AloY3wHmWFrk0DS9n3/M5McbvHO6B1drsvex1TaoUDBaXIL5ieksp08NBckR/LWFRODoNP2hTI0pi+bvcDqtwW2dGIhh3crTt/pGP6RCqEHByY5peLoSzwnX8qetL+/H02ld7/XOO6A0T26T1wRonT6dSKbcTyAAwmk0Np1KXY+sBLVtmePPnJBWbtCTMI7NZAzJ9A6FrxeyWgrqcgrirI4XXlwT4ROIaaGGFBAWofiWJGCMt9BAhFqlHCBDMaAM+gmkE+L6zXBpvqeJbGTLo6oEByAxlh7bR71AgMBAAGjgdYwgdMwCwYDVR0PBAQDAgGGMA8GA1UdEwEB/wQFMAMBAf8wHQYDVR0OBBYEFI8nEt/YFY+5IxKd6paCGuv76Jp5MIGBBgNVHR8EejB4MHagdKByhjhodHRwOi8vY3pzcnYtZXZjYTAxL0NlcnRFbnJvbGwvV2luY29yJTIwTml4ZG9yZiUyMENBLmNybIY2ZmlsZTovL1xcY3pzcnYtZXZjYTAxXENlcnRFbnJvbGxcV2luY29yIE5peGRvcmYgQ0EuY3JsMBAGCSsGAQQBgjcVAQQDAgEAMA0GCSqGSIb3DQEBBQUAA4IBAQB3cxE5fjwm464AVFoHMKa10IfrGYIfzJLvdazCcNmnv24K2KJClf4C1vz6BcE0TALVvBp6FSP1wuS0Wkq5IQMgJW74wgY72zbgMMYqiStXwsRkWijHFU4JSyqGWe0+Xe19TOc27vQ89XpaCua/tEg41UjZ+N+XkDYR1zAfSbT06/n0KjPLj91Y9v6KWcE5yEhlIJWUBhF5HaV3F2H5XMsN882/FPByeLqYrBtqFmyOBGgXP7wp4tBtzD8WOyAyHvR/5JWJUj4gA08MkTVGqUY2ul/wF4MFuDiuHpAn0QNzRhEGHSDY43OKjxaTJtZ0uEC59h1jX4HN1IMk8+OvBNoy\n-----END CERTIFICATE-----\n"
					.getBytes( "UTF-8" );

		}
		X509Certificate ca;
		{
			InputStream caInput = new ByteArrayInputStream( derCaData );
			try {
				// CertificateFactory accepts the PEM text with its BEGIN and END lines as well as
				// raw DER bytes.
				ca = ( X509Certificate ) cf.generateCertificate( caInput );
			} finally {
				caInput.close();
			}
		}

		// This trust manager replaces the platform's default trust store, so only chains that
		// PmgTrustManager accepts get through the handshake.
		X509TrustManager tm = new PmgTrustManager( this, ca );

		/* Setup client SSL factory to use bellow defined certificate to verify server certs. */
		SSLContext context;
		try {
			context = SSLContext.getInstance( "TLSv1.2" );
		} catch( NoSuchAlgorithmException e ) {
			LogUtils.warn( logTag, "Algorithm TLSv1.2 not supported by the platform. Trying TLSv1" );
			context = SSLContext.getInstance( "TLSv1" );
		}
		// With no key managers the client presents no certificate; a null random source makes the
		// context use its default.
		context.init( null, new TrustManager[] {tm}, null );
		SocketFactory factory = context.getSocketFactory();
		SSLSocket s = ( SSLSocket ) factory.createSocket();
		s.connect( new InetSocketAddress( host, port ), timeout );
		// Runs the handshake now, and PmgTrustManager.checkServerTrusted judges the server chain
		// during it.
		s.startHandshake();
		SSLSession sess = s.getSession();

		// check for validity
		if( !sess.isValid() ) {
			throw new SSLHandshakeException( "Session " + sess + " is not valid." );
		}

		// check certificate with default hostname verifier
		HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
		// The name checked is this fixed literal, not host, so the server certificate must match
		// it whatever address was dialled.
		if( !hv.verify( "payment-host.example", sess ) ) {
			throw new SSLHandshakeException( "Expected payment-host.example found " + sess.getPeerPrincipal() );
		}

		return s;
	}

	/**
	 * Can be called more than once and from any thread: stopRequested is set first, and getAndSet
	 * lets only the call that finds connected true close the streams and socket. A call made while
	 * run is still connecting closes nothing here; run then sees stopRequested, and its finally
	 * block calls disconnect again.
	 */
	public void disconnect() {
		stopRequested.set( true );
		if( connected.getAndSet( false ) ) {
			LogUtils.debug( logTag, "Closing streams of " + toString() );
			closeQuietly( inputStream );
			closeQuietly( outputStream );
			closeSocket( socket );
			inputStream = null;
			outputStream = null;
			socket = null;
		}
	}

	/**
	 * Polls every 100 ms until connected, stopped, or timeout/100 ticks have passed, and returns
	 * without saying which, so callers check isConnected. With timeout 8000, tickLimit is 80,
	 * about 8 s; the do-while always sleeps once, so a timeout under 100 still waits 100 ms.
	 * Thread.start allows one call, so each instance connects only once.
	 */
	public void connectWithTimeout( long timeout ) {
		// Narrowed to int for Socket.connect; the same value also sets the polling limit below.
		this.timeout = ( int ) timeout;
		start();
		int counter = 0;
		long tickLimit = timeout / 100;

		do {
			SystemClock.sleep( 100 );
			++counter;
		} while( !stopRequested.get() && !isConnected() && counter < tickLimit );
	}

	public void setPaused( boolean paused ) {
		this.paused.set( paused );
	}

	/**
	 * Writes on the caller's thread and returns false when not connected or when the write throws;
	 * a failed write leaves connected unchanged.
	 */
	public boolean send( byte[] bytes ) {
		if( connected.get() ) {
			try {
				LogUtils.debug( logTag, "Android ==> Host :: Sending message to PMG. The message is " + WnspUtils.bytesToHex( bytes ) );

				outputStream.write( bytes );
				return true;
			} catch( IOException e ) {
				LogUtils.error( logTag, "An error occurred when sending message to PMG", e );
			}
		} else {
			LogUtils.warn( logTag, "Send called when socket is not connected" );
		}

		return false;
	}

	public boolean isConnected() {
		return connected.get();
	}

	public boolean isPaused() {
		return paused.get();
	}

	@Override
	public void run() {
		try {
			LogUtils.debug( logTag, "==> Connecting to " + host + ':' + port + ( useTls ? " using " + tlsProtocol : " not using TLS" ) );
			if( useTls ) {
				socket = createSslSocket();
			} else {
				socket = new Socket();
				socket.connect( new InetSocketAddress( host, port ), timeout );
			}
			// Both streams are taken before connected is set, so a caller that sees isConnected
			// true finds them in place.
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();

			LogUtils.debug( logTag, "Connected to " + host + ':' + port + ( useTls ? " using " + tlsProtocol : " not using TLS" ) );
			connected.set( true );
			// A stop requested while connecting is honoured here; the finally block closes the socket.
			if( !stopRequested.get() ) {
				receiveLoop();
			}
		} catch( ListeningIsOver listeningIsOver ) {
			LogUtils.errorMessage( logTag, "Listening to " + this.host + ":" + this.port + " finished" );
		} catch( Exception e ) {
			LogUtils.error( logTag, "An Exception occurred when creating Host socket", e );
		} finally {
			// Always runs: it sets stopRequested, so a waiting connectWithTimeout stops polling
			// even after a failed connect, and closes whatever was opened.
			disconnect();
		}

		LogUtils.debug( logTag, toString() + " is finishing now." );
	}

	@Override
	public String toString() {
		// The text follows connected, so the same thread reads differently in logs before and
		// after disconnect.
		if( connected.get() ) {
			return "CommunicationThread connected to " + host + ':' + port + ( useTls ? " using " + tlsProtocol : " not using TLS" );
		} else {
			return "Disconnected CommunicationThread (" + host + ':' + port + ", " + ( useTls ? "with " + tlsProtocol : "without TLS" ) + ")";
		}
	}
}
