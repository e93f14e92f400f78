// STAND-IN for the outside web hosts (ZIPs, firmware files, RSS feeds and media): a loopback file server.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the outside web hosts the app downloads from (design-element ZIPs, firmware
 * files, RSS feeds and their media): a plain HTTP server on loopback that serves the files of one
 * folder by their relative path (GET, Content-Type application/octet-stream and Content-Length set, 404 for anything else).
 * Run: java stubs/servers/stubs/FileHost.java <folder> <port>; tests call FileHost.start(folder, port)
 * (port 0 picks a free one; read it back with server.getAddress().getPort(), stop with server.stop(0)).
 */
public final class FileHost {
	private FileHost() {
	}

	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> serve(exchange, folder));
		server.start();
		return server;
	}

	static void serve(HttpExchange exchange, File folder) throws IOException {
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8.name());
		File file = new File(folder, path).getCanonicalFile();
		boolean inside = file.getPath().startsWith(folder.getCanonicalPath() + File.separator);
		if (!inside || !file.isFile() || !exchange.getRequestMethod().equals("GET")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		} catch (IOException e) {
			// the client went away before the end of the file
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args[0]);
		HttpServer server = start(folder, Integer.parseInt(args[1]));
		System.out.println("Serving " + folder.getAbsolutePath() + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
