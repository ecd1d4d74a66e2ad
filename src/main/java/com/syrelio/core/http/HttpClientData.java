/*
 * Sends a set of parameters as a multipart POST to one URL and maps the JSON reply onto the class
 * given at construction. sendServer asks ParametersBuild for the multipart body, posts it with a
 * new client and returns the reply body as a buffered entity. sendToObject reads that buffer with
 * the shared mapper.
 */
package com.syrelio.core.http;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syrelio.core.exception.HttpClientException;
import com.syrelio.core.model.Parameters;
import com.syrelio.core.utils.JsonUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * <p>
 * Contrutor HttpClientData aceita um caminho http onde serão processados seus dados e o tipo de objeto de
 * retorno.
 *
 * @param <T>
 */
public class HttpClientData<T> {

	private static final ObjectMapper MAPPER = JsonUtils.mapper();

	private String httpUrl;
	private Parameters params;
	private Class<?> expectedType;
	private Boolean debug = false;

	public HttpClientData(String url, Parameters parameters, Class<?> expectedType, Boolean debug) {
		this.httpUrl = url;
		this.params = parameters;
		this.expectedType = expectedType;
		this.debug = debug;
	}

	/**
	 * Every failure becomes the same HttpClientException, with the original exception as its
	 * cause. This covers I/O errors, an unreachable server and JSON that does not fit the type.
	 */
	public T sendToObject() throws HttpClientException {
		try {
			// constructType turns the plain Class into a Jackson JavaType, so the call works for
			// any class given at construction.
			return MAPPER.readValue(sendServer().getContent(), MAPPER.getTypeFactory().constructType(expectedType));
		} catch (Exception e) {
			throw new HttpClientException("Error sending information to server.", e);
		}
	}

	private HttpEntity sendServer() throws IOException, ClientProtocolException {
		ParametersBuild parametersBuild = new ParametersBuild();
		HttpPost httppost = new HttpPost(httpUrl);
		MultipartEntityBuilder multipartEntity;
		
		// Only QUERYSTRING entries become parts, and createHeader is never called here, so HEADER
		// entries in params are not sent with this request.
		multipartEntity = parametersBuild.createQueryStringWithMultipartEntity(params, debug);
		
		// build() runs after every part has been added; parts added to the builder afterwards
		// would not reach this entity.
		httppost.setEntity(multipartEntity.build());
		// The client and its response are closed here, so the body is read into memory first.
		try (CloseableHttpClient httpclient = org.apache.http.impl.client.HttpClientBuilder.create().build();
				CloseableHttpResponse response = httpclient.execute(httppost)) {
			return new BufferedHttpEntity(response.getEntity());
		}
	}

}
