package com.syrelio.core.http;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.syrelio.core.exception.HttpClientException;
import com.syrelio.core.model.Method;
import com.syrelio.core.model.Param;
import com.syrelio.core.model.ParamType;
import com.syrelio.core.model.Parameters;
import com.syrelio.core.utils.Console;
import com.syrelio.core.utils.JsonUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * <p>
 * HttpClient class is able to connect to a remote server and do your request
 * and parse your response in object or list of object.
 * </p>
 * 
 * 
 */
public class HttpClient {

	/**
	 * Charset for the form and JSON bodies built in connectPost.
	 */
	private static final Charset CHARSET_DEFAULT = Charset.forName("UTF-8");
	/**
	 * Charset name for URLEncoder and URLEncodedUtils, which take the encoding by name.
	 */
	private static final String UTF_8 = "utf-8";

	private String httpUrl;
	private Parameters params;
	private Method method;
	private Object objectParam;
	private Boolean debug = false;

	public HttpClient(String url, Method method, Boolean debug) {
		this.httpUrl = url;
		this.method = method;
		this.debug = debug;

	}

	public HttpClient(String url, Parameters parameters, Method method, Boolean debug) {
		this(url, method, debug);
		this.params = parameters;
	}

	public HttpClient(String url, Object paramObject, Method method, Boolean debug) {
		this(url, method, debug);
		this.objectParam = paramObject;
	}

	public HttpClient(String url, Parameters parameters, Object objectParam, Method method, Boolean debug) {
		this(url, method, debug);
		this.params = parameters;
		this.objectParam = objectParam;
	}

	/**
	 * <p>
	 * URL FRIENDLY
	 * </p>
	 * <p>
	 * Each non-null value passed by the {@code parameters} argument is appended to the URL as a path
	 * segment, building a friendly URL. Can also accept queryString parameter.
	 * <p>
	 * {@code e.g.: www.youtube.com/video/1?order=1 }
	 * </p>
	 * 
	 * 
	 * @param url
	 *            {@link String} - Base URL (with no any parameters).
	 * @param method
	 *            (@link Method} - Type of http connection (POST,GET,PUT,DELETE and others).
	 * @param outherParams
	 *            {@code Parameters}* - Parameters can be send in HTTP HEADER protocol.
	 * @param debug
	 *            Will print all interaction with http server.
	 * @param parameters
	 *            Object* - You can have {@code String} or {@code Number} Objects.
	 * @throws {@code HttpClientException}
	 */
	public HttpClient(String url, Method method, Parameters outherParams, Boolean debug, Object... parameters) throws HttpClientException {
		// builderUrlFriendly sets httpUrl, method and params; objectParam stays null with this
		// constructor.
		builderUrlFriendly(url, method, outherParams, parameters);
		this.debug = debug;
	}
	

	/**
	 * <p>
	 * URL_KEY
	 * </p>
	 * <p>
	 * If a url have a key word inside curly brackets {"{key}"}, the parameter pass by
	 * {@code Map<String,Parameter> parametersKey} will be one in a friendly url.
	 * <p>
	 * {@code e.g.: www.youtube.com/{video}?order=1 }
	 * </p>
	 * 
	 * @param urlWithKey
	 *            Base URL with KEYS in curly brackets
	 * @param method
	 *            Type of http connection.
	 * @param parametersKey
	 *            Can be send in HTTP HEADER protocol
	 * @param debug
	 *            Will print all interaction with http server.
	 * @throws HttpClientException
	 */
	public HttpClient(String urlWithKey, Map<String, Param> parametersKey, Method method, Boolean debug) throws HttpClientException {
		try {
			String urlFinal = urlWithKey;
			// Non-QUERYSTRING entries need a Parameters target. With an empty map, params stays
			// null, and both connect methods accept that.
			if (!parametersKey.isEmpty() && this.params == null) {
				this.params = new Parameters();
			}
			Iterator<String> iterator = parametersKey.keySet().iterator();
			Param value;
			String key;
			while (iterator.hasNext()) {
				key = iterator.next();
				value = parametersKey.get(key);
				// QUERYSTRING entries are substituted into the URL and are not sent as a query
				// string. Every other entry, a null one included, goes to params, where
				// ParametersBuild skips null values.
				if ((value != null) && (ParamType.QUERYSTRING.equals(value.getType()))) {
					// URLEncoder turns spaces into '+', which is a literal plus in a path, so it
					// is rewritten to %20. For example, key "video" with value "a b" turns
					// "/{video}" into "/a%20b". The encoded value holds no '$' or '\', so
					// replaceAll takes it literally.
					urlFinal = urlFinal.replaceAll("\\{" + key + "\\}", URLEncoder.encode(String.valueOf(value.getValue()), UTF_8).replace("+", "%20"));
				} else {
					this.params.add(key, value);
				}
			}
			this.httpUrl = urlFinal;
			this.method = method;
			this.debug = debug;
		} catch (Exception e) {
			// Any failure here, including a null map or URL, is rethrown as HttpClientException.
			throw new HttpClientException("Error constructing query string.", e);
		}
	}

	private void builderUrlFriendly(String host, Method metodo, Parameters outherParams, Object... parametros) throws HttpClientException {
		String value;
		StringBuilder path;
		try {
			path = new StringBuilder();
			if (parametros != null) {
				for (Object parametro : parametros) {
					if (parametro != null) {
						if (parametro instanceof String) {
							path.append("/");
							value = URLEncoder.encode(parametro.toString(), UTF_8);
							path.append(value.replace("+", "%20"));
						} else {
							path.append("/");
							path.append(parametro.toString());
						}
					}
				}
			}
			this.httpUrl = host.concat(path.toString());
			this.method = metodo;
			this.params = outherParams;
		} catch (Exception e) {
			throw new HttpClientException("Error constructing friendly url.", e);
		}
	}
	

	
	/**
	 * <p>
	 * Try to send the request to a server and return the connection result, if
	 * is ok will be build a object.
	 * </p>
	 * 
	 * 
	 * @param expectedType
	 *            class of expected object in JSON string format.
	 * @return {@link T}
	 * @throws HttpClientException
	 */
	public <T> T toObject(Class<T> expectedType) throws HttpClientException {
		try {

			// Only POST sends a body; every other Method value, PUT and DELETE included, is
			// executed as a GET.
			if (Method.POST.equals(method)) {
				return JsonUtils.fromJsonStringToObject(connectPost(), expectedType, debug);
			}
			return JsonUtils.fromJsonStringToObject(connectGet(), expectedType, debug);

		} catch (JsonParseException e) {
			// JsonParseException and JsonMappingException are both IOException subclasses, so
			// their catches must stay before the IOException one or they become unreachable.
			throw new HttpClientException("Could not build expected object.", e);
		} catch (JsonMappingException e) {
			throw new HttpClientException("Error connecting to server.", e);
		} catch (IOException e) {
			throw new HttpClientException("Error processing response.", e);
		}
	}

	/**
	 * Same dispatch as toObject, but the response is parsed as a JSON array of expectedType.
	 */
	public <T> List<T> toList(Class<T> expectedType) throws HttpClientException {
		try {

			if (Method.POST.equals(method)) {
				return JsonUtils.fromJsonStringToList(connectPost(), expectedType, debug);
			}
			return JsonUtils.fromJsonStringToList(connectGet(), expectedType, debug);

		} catch (JsonParseException e) {
			throw new HttpClientException("Could not build expected list of object.", e);
		} catch (JsonMappingException e) {
			throw new HttpClientException("Error connecting to server.", e);
		} catch (IOException e) {
			throw new HttpClientException("Error processing response.", e);
		}
	}


	private String connectGet() throws ClientProtocolException, IOException {

		ParametersBuild parametersBuild = new ParametersBuild();
		HttpGet get;
		String response;
		List<NameValuePair> parms;
		String paramString = "";
		
		if (debug) {
			Console.log("- Beging connecting GET URL ");
		}
		// Only QUERYSTRING entries go into the URL; HEADER entries are added separately by
		// createHeader below.
		parms = parametersBuild.createQueryString(this.params, debug);
		if (!parms.isEmpty()) {
			// Form encoding is used, so [a=1, b="x y"] becomes "?a=1&b=x+y". An empty list adds
			// nothing.
			paramString = "?" + URLEncodedUtils.format(parms, UTF_8);
		}
		// The base URL is expected to carry no '?' of its own, or the result holds two.
		String finalUrl = httpUrl.concat(paramString);
		get = new HttpGet(finalUrl);
		parametersBuild.createHeader(get, this.params, debug);

		if (debug) {
			Console.log("- Connecting URL ".concat(finalUrl));
		}

		// A new client is built for every request, and it is closed with its response.
		try (CloseableHttpClient httpclient = org.apache.http.impl.client.HttpClientBuilder.create().build();
				CloseableHttpResponse httpResponse = httpclient.execute(get)) {
			// The body is returned whatever the status code; the status is only printed in debug mode.
			response = EntityUtils.toString(httpResponse.getEntity());
			if (debug) {
				Console.log("--------------  RESPONSE  ----------------");
				Console.log("STATUS HTTP CODE:".concat(httpResponse.getStatusLine().toString()));
				Console.log(response);
			}
			return response;
		}

	}

	private String connectPost() throws ClientProtocolException, IOException {
		ParametersBuild parametersBuild = new ParametersBuild();
		String objectToJsonString;
		HttpPost post = new HttpPost(httpUrl);
		String response;
		List<NameValuePair> parameters;

		if (debug) {
			Console.log("- Beging connecting POST URL ==> ".concat(httpUrl));
		}
		parameters = parametersBuild.createQueryString(this.params, debug);

		if (parameters != null && !parameters.isEmpty()) {

			// QUERYSTRING entries travel as a UTF-8 url-encoded form body, not in the URL.
			post.setEntity(new UrlEncodedFormEntity(parameters, CHARSET_DEFAULT));
		}

		if (objectParam != null) {
			if (debug) {
				Console.log("- Inserting OBJECT param in URL.");
			}
			objectToJsonString = JsonUtils.objectToJsonString(objectParam);
			if (debug) {
				Console.log("--------------  REQUEST  ----------------");
				Console.log(objectToJsonString);
			}
			// This replaces any form entity set above, so QUERYSTRING entries are dropped when
			// objectParam is present. StringEntity with a Charset is labelled text/plain, so a
			// JSON content type has to come from a HEADER parameter.
			post.setEntity(new StringEntity(objectToJsonString, CHARSET_DEFAULT));
		}
		parametersBuild.createHeader(post, this.params, debug);

		try (CloseableHttpClient httpclient = org.apache.http.impl.client.HttpClientBuilder.create().build();
				CloseableHttpResponse httpResponse = httpclient.execute(post)) {
			response = EntityUtils.toString(httpResponse.getEntity());
			if (debug) {
				Console.log("--------------  RESPONSE  ----------------");
				Console.log("STATUS HTTP CODE:".concat(httpResponse.getStatusLine().toString()));
				Console.log(response);
			}
			return response;
		}
	}
}
