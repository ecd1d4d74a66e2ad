/*
 * Splits a Parameters collection into pieces of an Apache HttpClient request by each entry's
 * ParamType. HEADER entries become request headers, and QUERYSTRING entries become either
 * name/value pairs or multipart parts. Each method walks params.get() on its own and skips entries
 * whose Param is null. A null collection only logs (when debug is on) and adds nothing.
 */
package com.syrelio.core.http;

import com.syrelio.core.model.Param;
import com.syrelio.core.model.ParamType;
import com.syrelio.core.model.Parameters;
import com.syrelio.core.utils.Console;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

public class ParametersBuild {

	/**
	 * Every multipart text part is marked text/plain in UTF-8, so characters outside ASCII arrive
	 * unchanged.
	 */
	private static final ContentType CONTENT_TYPE = ContentType.create("text/plain", Charset.forName("UTF-8"));

	/**
	 * addHeader appends rather than replaces, so headers already set on the request stay in place
	 * next to the new ones.
	 */
	protected void createHeader(HttpRequestBase http, Parameters params, Boolean debug) {

		if (debug) {
			Console.log("- Building HEADERS Parameters...");
		}

		if (params != null) {

			Param value;
			for (Map.Entry<String, Param> p : params.get().entrySet()) {
				value = p.getValue();
				if (value != null && ParamType.HEADER.equals(value.getType())) {

					http.addHeader(p.getKey(), String.valueOf(value.getValue()));

					if (debug) {
						Console.log("- Parameter IN HEADER '".concat(p.getKey()).concat("' with value: ").concat(String.valueOf(value.getValue())).concat(" added! "));
					}
				}
			}

		} else {
			if (debug) {
				Console.log("- Parameters IS null.");
			}
		}

	}

	/**
	 * Always returns a new list, possibly empty but never null. The GET and POST callers test
	 * isEmpty before adding a query string or a form body. Pair order follows the iteration order
	 * of params.get().
	 */
	protected List<NameValuePair> createQueryString(Parameters params, Boolean debug) {
		List<NameValuePair> parameters = new ArrayList<>();

		if (debug) {
			Console.log("- Building Parameters...");
		}

		if (params != null) {

			Param value;
			for (Map.Entry<String, Param> p : params.get().entrySet()) {
				value = p.getValue();
				if (value != null && ParamType.QUERYSTRING.equals(value.getType())) {

					parameters.add(new BasicNameValuePair(p.getKey(), String.valueOf(value.getValue())));

					if (debug) {
						Console.log("- Parameter QUERYSTRING '".concat(p.getKey()).concat("' with value: ").concat(String.valueOf(value.getValue())).concat(" added! "));
					}
				}
			}

		} else {
			if (debug) {
				Console.log("- Parameters IS null.");
			}
		}
		return parameters;
	}

	/**
	 * BROWSER_COMPATIBLE mode writes only each part's name and filename headers, as a browser form
	 * upload would.
	 */
	protected MultipartEntityBuilder createQueryStringWithMultipartEntity(Parameters params, Boolean debug) {
		MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
		multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

		if (debug) {
			Console.log("- Building MultipartData (ByteArrayInputStream, FileInputStream or InputStream)  Parameters...");
		}

		if (params != null) {

			Param value;
			for (Map.Entry<String, Param> p : params.get().entrySet()) {
				value = p.getValue();
				if (value != null && ParamType.QUERYSTRING.equals(value.getType())) {

					// Stream values are sent as binary parts, anything else as text
					if (!(value.getValue() instanceof InputStream)) {
						multipartEntity.addTextBody(p.getKey(), String.valueOf(value.getValue()), CONTENT_TYPE);
						if (debug) {
							Console.log("- Parameter '".concat(p.getKey()).concat("' with value :").concat(String.valueOf(value.getValue())).concat(" added! "));
						}
					} else {
						// The stream is only stored here; it is read when the built entity is
						// written out to the server.
						multipartEntity.addBinaryBody(p.getKey(), (InputStream) value.getValue());
						if (debug) {
							Console.log("- Parameter MULTIPART '".concat(p.getKey()).concat("' with value :").concat(value.getValue().toString()).concat(" added! "));
						}
					}
				}
			}

		} else {
			if (debug) {
				Console.log("- MultipartData Parameters IS null.");
			}
		}
		// The builder is returned unbuilt, so the caller must call build() to get the entity.
		return multipartEntity;
	}

}
