/*
 * Checks HttpClientBuilder against the echo server started by ServerTest. Each test configures a
 * request, sends it with build or buildToList, and asserts on the server's echo of the method,
 * path, query, headers, form fields or body. The tests cover GET query strings, POST as a UTF-8
 * form or as JSON, URL_FRIENDLY path segments, URL_KEY placeholders, debug tracing and connection
 * closing. They also check the HttpClientException messages for an unreachable server, an answer
 * of the wrong shape, and parameter combinations that a mode refuses.
 */
package com.syrelio.core.http;

import com.syrelio.core.ServerTest;
import com.syrelio.core.exception.HttpClientException;
import com.syrelio.core.model.Method;
import com.syrelio.core.model.Mode;
import com.syrelio.core.model.Parameters;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import example.Example.Echo;
import example.Example.Field;
import stubs.EchoServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpClientBuilderTest extends ServerTest {

	@Test
	void getSendsQueryStringAndHeadersAndParsesTheObject() throws Exception {
		Parameters more = new Parameters();
		more.add("page", 2);
		// Parameters added one at a time and those passed through withParameters both reach the
		// query string, and the number 2 arrives as the text "2".
		Echo echo = new HttpClientBuilder<Echo>(url + "/search").addParameter("q", "a b").addParameterHeader("X-Token", "abc").withParameters(more).build(Echo.class);
		assertEquals("GET", echo.method);
		assertEquals("/search", echo.path);
		assertEquals(map("q", "a b", "page", "2"), echo.query);
		// The server lowercases header names, so lookups use x-token.
		assertEquals("abc", echo.headers.get("x-token"));
	}

	@Test
	void listAnswerIsParsedInEveryMode() throws Exception {
		List<Field> fields = new HttpClientBuilder<Field>(url + "/list").addParameter("a", "1").addParameter("b", "2").buildToList(Field.class);
		Map<String, String> received = new HashMap<>();
		for (Field field : fields) {
			received.put(field.name, field.value);
		}
		assertEquals(map("a", "1", "b", "2"), received);
		// In URL_FRIENDLY mode addParameter still goes to the query. The path /list/s/1 starts
		// with /list, and the server lists only query and form fields, so a=x is the only item.
		assertEquals("x", new HttpClientBuilder<Field>(url + "/list").byMode(Mode.URL_FRIENDLY).addParameter("a", "x").withParameters("s", 1).buildToList(Field.class).get(0).value);
		Parameters key = new Parameters();
		key.add("kind", "list");
		key.addHeader("X-Token", "abc");
		// {kind} becomes list, so the path is /list. The key went into the path and X-Token into a
		// header, which leaves no query or form field and therefore an empty array.
		assertTrue(new HttpClientBuilder<Field>(url + "/{kind}").byMode(Mode.URL_KEY).withParameters(key).buildToList(Field.class).isEmpty());
	}

	@Test
	void postSendsQueryStringParamsAsUtf8Form() throws Exception {
		// The accented name checks the UTF-8 form encoding, because the server decodes the body as
		// UTF-8 and must get the same text back.
		Echo echo = new HttpClientBuilder<Echo>(url + "/form").byMethod(Method.POST).addParameter("name", "Jos\u00e9 Ba").addParameterHeader("X-Token", "abc").build(Echo.class);
		assertEquals("POST", echo.method);
		assertEquals(map("name", "Jos\u00e9 Ba"), echo.form);
		// With POST the added parameters travel in the body and not in the URL.
		assertTrue(echo.query.isEmpty());
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", echo.headers.get("content-type"));
		assertEquals("abc", echo.headers.get("x-token"));
	}

	@Test
	void postSendsObjectParamAsJson() throws Exception {
		Echo echo = new HttpClientBuilder<Echo>(url + "/fields").byMethod(Method.POST).addParameterHeader("X-Token", "abc").withParameters((Object) field()).build(Echo.class);
		assertEquals("POST", echo.method);
		// The server keeps the raw body only when the content type is neither form nor multipart,
		// so this also shows that the object went out as JSON.
		assertEquals("{\"name\":\"color\",\"value\":\"blue\"}", echo.body);
		assertEquals("abc", echo.headers.get("x-token"));
	}

	@Test
	void urlFriendlyAppendsEncodedSegments() throws Exception {
		// The null value adds no segment, and the space is encoded as %20, not +, giving two
		// segments after /videos.
		Echo echo = new HttpClientBuilder<Echo>(url + "/videos").byMode(Mode.URL_FRIENDLY).addParameter("order", "new").addParameterHeader("X-Token", "abc").withParameters("my video", null, 7).build(Echo.class);
		assertEquals("/videos/my%20video/7", echo.path);
		assertEquals(map("order", "new"), echo.query);
		assertEquals("abc", echo.headers.get("x-token"));
	}

	@Test
	void urlKeyReplacesKeysAndSendsOtherParamsAsHeaders() throws Exception {
		Parameters params = new Parameters();
		params.add("video", "my video");
		params.addHeader("X-Token", "abc");
		Echo echo = new HttpClientBuilder<Echo>(url + "/videos/{video}").byMode(Mode.URL_KEY).withParameters(params).build(Echo.class);
		// The server reports the raw path, so the encoding is checked as it was sent.
		assertEquals("/videos/my%20video", echo.path);
		assertTrue(echo.query.isEmpty());
		assertEquals("abc", echo.headers.get("x-token"));
	}

	@Test
	void debugTracesRequestAndResponse() throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for a buffer so the trace can be searched. The finally restores it
		// even if a call throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			new HttpClientBuilder<Echo>(url + "/traced").addParameter("q", "1").addParameterHeader("X-Token", "abc").build(Echo.class, true);
			new HttpClientBuilder<Field>(url + "/list").byMethod(Method.POST).addParameter("a", "1").buildToList(Field.class, true);
		} finally {
			System.setOut(original);
		}
		String log = out.toString("UTF-8");
		// Each assertion passes the whole log as its failure message, so a failure shows
		// everything that was printed.
		assertTrue(log.contains("- Connecting URL " + url + "/traced?q=1"), log);
		assertTrue(log.contains("- Parameter IN HEADER 'X-Token' with value: abc"), log);
		assertTrue(log.contains("STATUS HTTP CODE:HTTP/1.1 200 OK"), log);
		assertTrue(log.contains("\"path\":\"/traced\""), log);
		assertTrue(log.contains("- Beging connecting POST URL ==> " + url + "/list"), log);
		assertTrue(log.contains("[{\"name\":\"a\",\"value\":\"1\"}]"), log);
	}

	@Test
	void unreachableServerAndWrongAnswerEndInHttpClientException() throws Exception {
		// Starting and then stopping a server yields a port that most likely has no listener, so
		// the first call fails to connect.
		HttpServer closed = EchoServer.start(0);
		closed.stop(0);
		String nowhere = "http://127.0.0.1:" + closed.getAddress().getPort() + "/x";
		assertThrows(HttpClientException.class, () -> new HttpClientBuilder<Echo>(nowhere).build(Echo.class));
		// /one gets a JSON object, so reading it as a list fails. Field has none of the object's
		// keys, and Jackson's default refusal of unknown properties makes the next call fail too.
		assertThrows(HttpClientException.class, () -> new HttpClientBuilder<Echo>(url + "/one").buildToList(Echo.class));
		assertThrows(HttpClientException.class, () -> new HttpClientBuilder<Field>(url + "/one").build(Field.class));
	}

	@Test
	void getAndPostCloseTheirConnection() throws Throwable {
		// Each lambda receives the URL of a plain socket that fails on its read timeout unless the
		// client closes the connection after the answer.
		assertClosesConnection(at -> new HttpClientBuilder<Echo>(at).addParameter("q", "1").build(Echo.class));
		assertClosesConnection(at -> new HttpClientBuilder<Echo>(at).byMethod(Method.POST).addParameter("q", "1").build(Echo.class));
	}

	@Test
	void buildRefusesParamsThatTheModeCannotSend() {
		// Each builder is only configured here. assertRefused calls build, and the exception
		// message must match this text exactly.
		assertRefused("ObjectParam can only be used with POST method.", new HttpClientBuilder<Echo>(url).withParameters((Object) field()));
		assertRefused("Params and objectParams can only be used together when you have only header parameters.",
				new HttpClientBuilder<Echo>(url).byMethod(Method.POST).addParameter("q", "1").withParameters((Object) field()));
		// A {key} placeholder is refused in URL_FRIENDLY mode, while URL_KEY requires one.
		assertRefused("Url can not contain key, use Mode.URL_KEY", new HttpClientBuilder<Echo>(url + "/{key}").byMode(Mode.URL_FRIENDLY).withParameters("a", "b"));
		assertRefused("You must send the parameter array object using withParameters", new HttpClientBuilder<Echo>(url).byMode(Mode.URL_FRIENDLY));
		assertRefused("ObjectParam can not be used with URL FRENDLY mode. Use mode DEFAULT.", new HttpClientBuilder<Echo>(url).byMode(Mode.URL_FRIENDLY).withParameters((Object) field()));
		assertRefused("The url must have at least one key.", new HttpClientBuilder<Echo>(url).byMode(Mode.URL_KEY).addParameter("key", "a"));
		assertRefused("You must send the parameters using withParameters.", new HttpClientBuilder<Echo>(url + "/{key}").byMode(Mode.URL_KEY));
		assertRefused("ObjectParam can not be used with URL_KEY mode. Use mode DEFAULT.", new HttpClientBuilder<Echo>(url + "/{key}").byMode(Mode.URL_KEY).withParameters((Object) field()));
	}

	private static void assertRefused(String message, HttpClientBuilder<Echo> builder) {
		// assertThrows returns the thrown exception, so its message can be compared.
		assertEquals(message, assertThrows(HttpClientException.class, () -> builder.build(Echo.class)).getMessage());
	}

	private static Field field() {
		Field field = new Field();
		field.name = "color";
		field.value = "blue";
		return field;
	}

	private static Map<String, String> map(String... namesAndValues) {
		Map<String, String> map = new HashMap<>();
		// Arguments are read as name, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			map.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return map;
	}
}
