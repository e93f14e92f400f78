// STAND-IN for the outside firmware update service and its file host (see below).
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
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the firmware update service that FirmwareInfoTask asks (POST /lms/ag/SVCGW) and
 * the host of the firmware file that FirmwareDownloadTask fetches. It hosts one firmware file; the
 * latest version is the file's name without its extension ("T-1.0.2.bin" is version "T-1.0.2").
 * A check (RQTCMD=CKUP with a PRODID) is answered with &-separated fields:
 * RQTCMD, RQTVSN, PRODID, PROTYP, ERRMSG, VERSION, FWURL, FWNAME, FWSIZE; ERRMSG is empty unless the
 * request is not a check or names no product. The file is served at /firmware/<file name>.
 * Run: java stubs/servers/stubs/FirmwareService.java <firmware file> <port>; point the app at it
 * with the system property firmware.service.url=http://127.0.0.1:<port>/lms/ag/SVCGW.
 */
public final class FirmwareService {
	private FirmwareService() {
	}

	public static HttpServer start(File firmware, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/lms/ag/SVCGW", exchange -> answer(exchange, firmware, base));
		server.createContext("/firmware/", exchange -> {
			if (!exchange.getRequestURI().getPath().equals("/firmware/" + firmware.getName())) {
				send(exchange, 404, new byte[0]);
				return;
			}
			exchange.sendResponseHeaders(200, firmware.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(firmware.toPath(), out);
			} catch (IOException e) {
				// the client went away before the end of the file
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File firmware, String base) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
			}
		}
		String error = !"POST".equals(exchange.getRequestMethod()) || !"CKUP".equals(form.get("RQTCMD")) ? "UNKNOWN_COMMAND"
				: form.getOrDefault("PRODID", "").isEmpty() ? "UNKNOWN_PRODUCT" : "";
		String name = firmware.getName();
		String version = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		String body = "RQTCMD=" + form.getOrDefault("RQTCMD", "") + "&RQTVSN=" + form.getOrDefault("RQTVSN", "")
				+ "&PRODID=" + form.getOrDefault("PRODID", "") + "&PROTYP=" + form.getOrDefault("PROTYP", "")
				+ "&ERRMSG=" + error + "&VERSION=" + version + "&FWURL=" + base + "/firmware/" + name
				+ "&FWNAME=" + name + "&FWSIZE=" + firmware.length();
		send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Firmware service on http://127.0.0.1:" + server.getAddress().getPort() + "/lms/ag/SVCGW");
	}
}
