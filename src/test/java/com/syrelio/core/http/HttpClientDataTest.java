/*
 * Sends Parameters with HttpClientData to the echo server. It checks that they arrive as a
 * multipart POST, with a text value and an InputStream each as a named part, and that the
 * connection is closed after the answer.
 */
package com.syrelio.core.http;

import com.syrelio.core.ServerTest;
import com.syrelio.core.model.Parameters;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import example.Example.Echo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpClientDataTest extends ServerTest {

	@Test
	void sendsTextAndStreamValuesAsMultipartParts() throws Exception {
		Parameters params = new Parameters();
		// The accented text checks that parts are sent as UTF-8 bytes, which the server turns back
		// into the same text.
		params.add("title", "Ol\u00e1 mundo");
		params.add("file", new ByteArrayInputStream("file content".getBytes(StandardCharsets.UTF_8)));
		Echo echo = new HttpClientData<Echo>(url + "/upload", params, Echo.class, false).sendToObject();
		assertEquals("POST", echo.method);
		assertTrue(echo.headers.get("content-type").startsWith("multipart/form-data; boundary="));
		assertEquals("Ol\u00e1 mundo", echo.form.get("title"));
		assertEquals("file content", echo.form.get("file"));
	}

	@Test
	void closesItsConnection() throws Throwable {
		Parameters params = new Parameters();
		params.add("title", "x");
		assertClosesConnection(at -> new HttpClientData<Echo>(at, params, Echo.class, false).sendToObject());
	}
}
