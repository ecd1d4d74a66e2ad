/*
 * Starts the echo server on a free loopback port and makes five calls through HttpClientBuilder,
 * printing each parsed answer: a GET with a query parameter and header, a GET read as a list, a
 * POST of an object as JSON, and calls in URL_FRIENDLY and URL_KEY modes. The server is stopped in
 * finally, so a failed call still frees the port.
 */
package example;

import com.syrelio.core.http.HttpClientBuilder;
import com.syrelio.core.model.Method;
import com.syrelio.core.model.Mode;
import com.syrelio.core.model.Parameters;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import stubs.EchoServer;

/**
 * One call in each way against the stand-in server in stubs/, printing each parsed answer.
 */
public class Example {

	/**
	 * The stand-in's description of a request, as a caller's class to parse it into.
	 */
	public static class Echo {
		/**
		 * These public fields are named after the keys of the server's JSON object, so Jackson
		 * fills them without setters. body stays null for form and multipart requests.
		 */
		public String method, path, body;
		public Map<String, String> query, headers, form;

		@Override
		public String toString() {
			return method + " " + path + " query=" + query + " headers=" + headers + " form=" + form + " body=" + body;
		}
	}

	/**
	 * One item of a /list answer.
	 */
	public static class Field {
		public String name, value;

		@Override
		public String toString() {
			return name + "=" + value;
		}
	}

	public static void main(String[] args) throws Exception {
		// Port 0 lets the system pick a free port, and the real one is read back from the bound
		// address.
		HttpServer server = EchoServer.start(0);
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			System.out.println(new HttpClientBuilder<Echo>(url + "/search").addParameter("q", "java").addParameterHeader("X-Token", "abc").build(Echo.class));
			System.out.println(new HttpClientBuilder<Field>(url + "/list").addParameter("page", 2).addParameter("order", "name").buildToList(Field.class));
			Field field = new Field();
			field.name = "color";
			field.value = "blue";
			// The cast makes the Field a single object parameter rather than varargs values. With
			// POST it is sent as a JSON body.
			System.out.println(new HttpClientBuilder<Echo>(url + "/fields").byMethod(Method.POST).addParameterHeader("Content-Type", "application/json").withParameters((Object) field).build(Echo.class));
			System.out.println(new HttpClientBuilder<Echo>(url + "/videos").byMode(Mode.URL_FRIENDLY).withParameters("my video", 7).build(Echo.class));
			Parameters params = new Parameters();
			params.add("video", "my video");
			System.out.println(new HttpClientBuilder<Echo>(url + "/videos/{video}").byMode(Mode.URL_KEY).withParameters(params).build(Echo.class));
		} finally {
			server.stop(0);
		}
	}
}
