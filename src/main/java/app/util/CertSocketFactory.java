/*
 * Builds an SSL context whose trust managers accept only the single X.509 certificate read from
 * the app asset "server_cert.pem", and wraps that context's socket factory. Each createSocket
 * overload forwards to the wrapped factory and passes the result through configureSocket, which
 * enables only the supported protocols whose names start with "TLS" and the wrapped factory's
 * default cipher suites. The constructor must finish before any socket is created, because it sets
 * the delegate. It must also store the context before building trust managers, because the
 * certificate is read through that context's assets.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL socket factory that trusts the X509 certificate bundled as the asset "server_cert.pem"
 * and restricts the protocols enabled on the sockets it creates.
 */
public class CertSocketFactory extends SSLSocketFactory {
	private static final String tag = CertSocketFactory.class.getSimpleName();
	/**
	 * Matched with startsWith, so a socket that supports {"SSLv3", "TLSv1", "TLSv1.2"} ends up
	 * with {"TLSv1", "TLSv1.2"} enabled.
	 */
	private static final String tlsProtocolPrefix = "TLS";

    private Context context;
	/**
	 * Created from the SSL context in the constructor. It does the real socket creation and
	 * handshake trust checks, and every method here forwards to it.
	 */
	private SSLSocketFactory delegate;

	public Socket createSocket(String host, int port)
			           throws IOException {
		// Goes through createSslSocket, so this overload also logs the host and port before
		// configuring the socket.
		return createSslSocket(host, port);
	}

    public CertSocketFactory(Context context)
			               throws KeyManagementException,
			                      NoSuchAlgorithmException {
    	// Get an instance of the SSLContext using TLS protocol
        SSLContext ctx = SSLContext.getInstance("TLS");

		// Has to be set before loadTrustManagers runs on the next step, because that method opens
		// the certificate through context.getAssets().
		this.context = context;

		// Initialize the context with the trust managers built from the bundled certificate
        ctx.init(null, loadTrustManagers().getTrustManagers(), null);

        // Socket factory creates SSL sockets based on the SSLContext
     	this.delegate = ctx.getSocketFactory();
	}

	/**
	 * Load Certificate as an Asset and create a trust store.
	 *
	 * @return trust manager factory
	 * */
	private TrustManagerFactory loadTrustManagers() {
    	// Uses the platform's default trust manager algorithm, so only the trust anchors change
    	// and the validation logic stays the same.
    	final String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
    	TrustManagerFactory trustManagerFactory = null;

    	InputStream inputStream = null;

    	try {
	    	KeyStore trustStore = null;
	    	
			// Load the certificate as an asset to be trusted by the application
	        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
	        // Kept in the outer variable so the finally block can close it whether parsing
	        // succeeds or throws.
	        inputStream = context.getAssets().open("server_cert.pem");

	        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
	        // generateCertificate reads one certificate from the stream, so only the first
	        // certificate in the asset becomes trusted.
	        Certificate certificate = certFactory.generateCertificate(bufferedInputStream);

	        // The cast holds because the factory was obtained for "X.509".
	        Log.d(tag, "Load CA= " + ((X509Certificate)certificate).getSubjectDN());

	        // Create a Trust store that can be used in constructing HTTPS/SSL/TLS protocol
	        trustStore = KeyStore.getInstance(KeyStore.getDefaultType());

	        // Start from an empty key store and add the loaded certificate
	        trustStore.load(null, null);
	        // This is the store's only entry, so certificate chains are accepted only when they
	        // lead to this certificate.
	        trustStore.setCertificateEntry("ca", certificate);

	        trustManagerFactory = TrustManagerFactory.getInstance(defaultAlgorithm);

	        // Initialize the factory to use trustStore
	        trustManagerFactory.init(trustStore);
    	} catch (CertificateException ce) {
    		ce.getMessage();
    	} catch (NoSuchAlgorithmException nsae) {
    		nsae.getMessage();
    	} catch (KeyStoreException kse) {
    		kse.getMessage();
    	} catch (FileNotFoundException fnfe) {
    		fnfe.getMessage();
    	} catch (IOException ioe) {
    		ioe.getMessage();
    	} finally {
    		if (null != inputStream) {
    			try{
    				inputStream.close();
				}
    			catch(IOException ioe) {
    				ioe.getMessage();
    			}
       		}
		}

        return trustManagerFactory;
    }

	/**
	 * configureSocket enables exactly this list on every socket, so what the delegate reports here
	 * is what sockets negotiate with.
	 */
	public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

	public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    public Socket createSocket()
			      throws IOException {
        // Configured while still unconnected, so the protocol and cipher limits apply to the
        // handshake that follows a later connect.
        return configureSocket(this.delegate.createSocket());
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
    	          throws IOException {
        // Layers TLS over an already connected socket. autoClose is passed through unchanged, so
        // closing the result closes the underlying socket only when it is true.
        return configureSocket(this.delegate.createSocket(socket, host, port, autoClose));
    }

	public final SSLSocket createSslSocket(String host, int port)
			          	  throws IOException {
		Log.d(tag, "CreateSocket host: " + host + " port: " + port);

		return configureSocket(this.delegate.createSocket(host, port));
	}

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
    		          throws IOException {   	
        return configureSocket(this.delegate.createSocket(host, port, localHost, localPort));
    }

    public Socket createSocket(InetAddress host, int port)
    	          throws IOException {
        return configureSocket(this.delegate.createSocket(host, port));
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
    	          throws IOException {
        return configureSocket(this.delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * A null socket skips both settings and is returned as null. Protocols are set from the
     * socket's own supported list, so each socket gets the TLS versions it actually supports.
     */
    private SSLSocket configureSocket(Socket socket) {
    	if (null != socket) {
    		if (socket instanceof SSLSocket) {
    			((SSLSocket) socket).setEnabledProtocols(tlsProtocols((SSLSocket) socket));

	            ((SSLSocket) socket).setEnabledCipherSuites(this.getDefaultCipherSuites());
            }
		}
        return (SSLSocket)socket;
    }

    private static String[] tlsProtocols(SSLSocket socket) {
    	List<String> protocols = new ArrayList<String>();
    	// Filters what this particular socket supports rather than a fixed list, so the result
    	// depends on the platform the code runs on.
    	for (String protocol : socket.getSupportedProtocols()) {
    		if (protocol.startsWith(tlsProtocolPrefix)) {
    			protocols.add(protocol);
    		}
    	}
    	return protocols.toArray(new String[protocols.size()]);
    }
}
