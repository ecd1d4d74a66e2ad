/*
 * Stand-in for the remote server that this library calls: the JSON API of every job and the token
 * validation URL, which can't be reached here. A JDK HTTP server on 127.0.0.1 that answers every
 * request with JSON computed from the request as it arrived.
 */
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class EchoServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Starts the stand-in on 127.0.0.1 at the given port, 0 for a free one.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", EchoServer::answer);
		server.start();
		return server;
	}

	/**
	 * Answers with method, raw path, decoded query, headers, form fields or multipart parts, and the
	 * raw body of any other request; a path that starts with /list gets the query and form fields
	 * as an array of {name, value} objects instead.
	 */
	private static void answer(HttpExchange exchange) throws IOException {
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		byte[] raw = readAll(exchange.getRequestBody());
		Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = new LinkedHashMap<>();
		Map<String, String> headers = new LinkedHashMap<>();
		Map<String, Object> echo = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
		}
		echo.put("method", exchange.getRequestMethod());
		echo.put("path", exchange.getRequestURI().getRawPath());
		echo.put("query", query);
		echo.put("headers", headers);
		echo.put("form", form);
		if (contentType.startsWith("application/x-www-form-urlencoded")) {
			form.putAll(decode(new String(raw, UTF_8)));
		} else if (contentType.startsWith("multipart/")) {
			form.putAll(parts(raw, contentType.replaceFirst(".*boundary=([^;]+).*", "$1")));
		} else {
			echo.put("body", new String(raw, UTF_8));
		}
		Object answer = echo;
		if (exchange.getRequestURI().getRawPath().startsWith("/list")) {
			List<Map<String, String>> fields = new ArrayList<>();
			for (Map<String, String> source : Arrays.asList(query, form)) {
				for (Map.Entry<String, String> field : source.entrySet()) {
					Map<String, String> item = new LinkedHashMap<>();
					item.put("name", field.getKey());
					item.put("value", field.getValue());
					fields.add(item);
				}
			}
			answer = fields;
		}
		byte[] json = MAPPER.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, json.length);
		exchange.getResponseBody().write(json);
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Decodes url-encoded name=value pairs, in the order they were sent.
	 */
	private static Map<String, String> decode(String pairs) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		if (pairs != null && !pairs.isEmpty()) {
			for (String pair : pairs.split("&")) {
				String[] nameValue = pair.split("=", 2);
				fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
		}
		return fields;
	}

	/**
	 * Each multipart part's name and content read as UTF-8 text. ISO-8859-1 keeps one char a byte,
	 * so the content is turned back into the bytes that were sent.
	 */
	private static Map<String, String> parts(byte[] raw, String boundary) {
		Map<String, String> parts = new LinkedHashMap<>();
		for (String part : new String(raw, ISO_8859_1).split("--" + Pattern.quote(boundary))) {
			int name = part.indexOf("name=\"") + 6;
			int content = part.indexOf("\r\n\r\n") + 4;
			if (name > 5 && content > 3) {
				String text = part.substring(content, part.length() - 2);
				parts.put(part.substring(name, part.indexOf('"', name)), new String(text.getBytes(ISO_8859_1), UTF_8));
			}
		}
		return parts;
	}
}
