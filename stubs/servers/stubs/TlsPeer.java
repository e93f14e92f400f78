// STAND-IN for the outside TLS peer on port 58443 (see below).
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the TLS peer that TlsHandshakeProbe checks: a TLS server on loopback (port 58443 by
 * default) whose self-signed certificate is the one the app ships as assets/server_cert.pem. Its
 * key is stubs/servers/stubs/tls-peer.p12 (password "changeit"). It completes the handshake of
 * each client and closes the connection; once closed, it drops a connection without a handshake.
 * Run from the project folder: java stubs/servers/stubs/TlsPeer.java [port]
 */
public final class TlsPeer {
	public static final int PORT = 58443;

	private TlsPeer() {
	}

	/** Starts the peer on a daemon thread; close the returned socket to stop it. */
	public static SSLServerSocket start(int port) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File("stubs/servers/stubs/tls-peer.p12"))) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
				.createServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					if (server.isClosed()) {
						continue; // came in while the server was closing: dropped without a handshake
					}
					socket.setSoTimeout(6000);
					((SSLSocket) socket).startHandshake();
				} catch (IOException e) {
					// a failed handshake or the server being closed
				}
			}
		}, "TlsPeer");
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("TLS peer on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
