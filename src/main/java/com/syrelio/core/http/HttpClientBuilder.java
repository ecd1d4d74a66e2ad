package com.syrelio.core.http;

import com.syrelio.core.exception.HttpClientException;
import com.syrelio.core.model.Method;
import com.syrelio.core.model.Mode;
import com.syrelio.core.model.Param;
import com.syrelio.core.model.ParamType;
import com.syrelio.core.model.Parameters;

import java.util.List;

/**
 * <p>
 * Builder for HttpClient make easy to use more than 1 type of parameter like URL_FRIEDLY and Parameter.
 * </p>
 */
public class HttpClientBuilder<T> {

	/**
	 * The first Parameters passed in is kept by reference, and later additions go into that same
	 * object.
	 */
	private Parameters params;
	private Object[] parametersArray;
	/**
	 * Defaults give a GET in DEFAULT mode when byMethod and byMode are not called.
	 */
	private Method method = Method.GET;
	private String url;

	/**
	 * Hold the outcome of the last build call, so the builder can be reused but keeps no per-call
	 * isolation.
	 */
	private T result;
	private List<T> resultList;
	private Mode mode = Mode.DEFAULT;
	private Class<T> expectedType;
	private Object objectParam;
	private Boolean debug = false;

	public HttpClientBuilder(String url) {
		this.url = url;
	}

	/**
	 * <p>
	 * Add one or many parameters to a request.
	 * </p>
	 * 
	 * @param parameters
	 * @return {@code HttpClientBuilder}
	 */
	public HttpClientBuilder<T> withParameters(Parameters parameters) {
		if (this.params == null) {
			this.params = parameters;
		} else {
			// Merges into the caller's first Parameters object instead of replacing it.
			this.params.addAll(parameters);
		}
		return this;
	}

	/**
	 * <p>
	 * Add a object info to a json request.
	 * </p>
	 * 
	 * @param object
	 * @return {@code HttpClientBuilder}
	 */
	public HttpClientBuilder<T> withParameters(Object object) {
		// Java picks this overload over the varargs one for any single non-Parameters argument. A
		// lone URL_FRIENDLY segment must therefore be passed as an Object[], or it lands here as a
		// JSON body.
		this.objectParam = object;
		return this;
	}

	/**
	 * <p>
	 * Add a arrayList of parameter to a friendly URL request.
	 * </p>
	 * 
	 * @param parametersArray
	 * @return {@code HttpClientBuilder}
	 */
	public HttpClientBuilder<T> withParameters(Object... parametersArray) {
		// This is the only setter of parametersArray, which URL_FRIENDLY mode requires.
		this.parametersArray = parametersArray;
		return this;
	}

	/**
	 * Add one parameter to request
	 * 
	 * @param name
	 * @param param
	 * @return un objeto usado pelo build
	 */
	public HttpClientBuilder<T> addParameter(String name, Param param) {
		if (this.params == null) {
			this.params = new Parameters();
		}
		this.params.add(name, param);
		return this;
	}

	/**
	 * Add one parameter to request
	 * 
	 * @param name
	 * @param value
	 * @param type
	 * @return un objeto usado pelo build
	 */
	public HttpClientBuilder<T> addParameter(String name, Object value, ParamType type) {
		if (this.params == null) {
			this.params = new Parameters();
		}
		this.params.add(name, value, type);
		return this;
	}

	/**
	 * Add one parameter to request
	 * 
	 * @param name
	 * @param value
	 * @return un objeto usado pelo build
	 */
	public HttpClientBuilder<T> addParameter(String name, Object value) {
		if (this.params == null) {
			this.params = new Parameters();
		}
		this.params.add(name, value);
		return this;
	}

	/**
	 * Add one header parameter to request
	 * 
	 * @param name
	 * @param value
	 * @return un objeto usado pelo build
	 */
	public HttpClientBuilder<T> addParameterHeader(String name, Object value) {
		if (this.params == null) {
			this.params = new Parameters();
		}
		this.params.addHeader(name, value);
		return this;
	}

	/**
	 * The method type ex: GET, POST
	 * 
	 * @param method
	 * @return
	 */
	public HttpClientBuilder<T> byMethod(Method method) {
		this.method = method;
		return this;
	}

	/**
	 * DEFAULT, URL_FRIENDLY, URL_KEY
	 * 
	 * @param mode
	 *            - Mode.
	 * @return
	 */
	public HttpClientBuilder<T> byMode(Mode mode) {
		this.mode = mode;
		return this;
	}

	/**
	 * The Boolean argument selects object (FALSE) or list (TRUE) parsing; debug comes from the
	 * field, false unless set by the overloads.
	 */
	public T build(Class<T> expectedType) throws HttpClientException {
		this.expectedType = expectedType;

		if (Mode.URL_FRIENDLY.equals(mode)) {
			builderUrlFriendlyMode(Boolean.FALSE);
		} else if (Mode.URL_KEY.equals(mode)) {
			builderUrlKeyMode(Boolean.FALSE);
		} else {
			builderDefaultMode(Boolean.FALSE);
		}
		return result;
	}

	/**
	 * The debug flag stays set on the builder for later build calls.
	 */
	public T build(Class<T> expectedType, Boolean debug) throws HttpClientException {
		this.debug = debug;
		return build(expectedType);
	}

	/**
	 * 
	 * @param expectedType
	 *            {@link Class}
	 * @return {@code List<T>}
	 * @throws HttpClientException
	 *             {@link HttpClientException}
	 */
	public List<T> buildToList(Class<T> expectedType) throws HttpClientException {
		this.expectedType = expectedType;
		if (Mode.URL_FRIENDLY.equals(mode)) {
			builderUrlFriendlyMode(Boolean.TRUE);
		} else if (Mode.URL_KEY.equals(mode)) {
			builderUrlKeyMode(Boolean.TRUE);
		} else {
			builderDefaultMode(Boolean.TRUE);
		}
		return resultList;
	}

	/**
	 * 
	 * @param expectedType
	 *            {@link Class}
	 * @param debug
	 *            Boolean - Set true to log all request in console.
	 * @return {@code List<T>}
	 * @throws HttpClientException
	 *             {@link HttpClientException}
	 */
	public List<T> buildToList(Class<T> expectedType, Boolean debug) throws HttpClientException {
		this.debug = debug;
		this.buildToList(expectedType);
		return resultList;
	}

	private void builderDefaultMode(Boolean buildList) throws HttpClientException {

		// objectParam is accepted only with POST, the only method whose request carries it as a
		// body.
		if (objectParam == null || Method.POST.equals(method)) {

			// In connectPost the JSON body replaces the form body, so QUERYSTRING parameters would
			// be silently lost; only HEADER ones may accompany objectParam.
			if (objectParam != null && params != null) {
				for (String key : params.get().keySet()) {
					if (params.get().get(key).getType().equals(ParamType.QUERYSTRING)) {
						throw new HttpClientException("Params and objectParams can only be used together when you have only header parameters.");
					}
				}
			}

			if (buildList) {
				resultList = new HttpClient(url, params, objectParam, method, debug).toList(expectedType);
			} else {
				result = new HttpClient(url, params, objectParam, method, debug).toObject(expectedType);
			}
		} else {
			throw new HttpClientException("ObjectParam can only be used with POST method.");
		}

	}

	private void builderUrlKeyMode(Boolean buildList) throws HttpClientException {
		if (objectParam == null) {
			if (params != null) {
				// URL_KEY needs params and at least one '{' in the URL. Keys without a matching
				// placeholder still reach HttpClient, which substitutes nothing for them.
				if (url.contains("{")) {
					if (buildList) {
						resultList = new HttpClient(url, params.get(), method, debug).toList(expectedType);
					} else {
						result = new HttpClient(url, params.get(), method, debug).toObject(expectedType);
					}
				} else {
					throw new HttpClientException("The url must have at least one key.");
				}
			} else {
				throw new HttpClientException("You must send the parameters using withParameters.");
			}

		} else {
			throw new HttpClientException("ObjectParam can not be used with URL_KEY mode. Use mode DEFAULT.");
		}
	}

	private void builderUrlFriendlyMode(Boolean buildList) throws HttpClientException {
		if (objectParam == null) {
			if (parametersArray != null) {
				// A '{' is rejected here because friendly URLs append segments and perform no key
				// substitution. params still supply headers and query string.
				if (!url.contains("{")) {
					if (buildList) {
						resultList = new HttpClient(url, method, params, debug, parametersArray).toList(expectedType);
					} else {
						result = new HttpClient(url, method, params, debug, parametersArray).toObject(expectedType);
					}
				} else {
					throw new HttpClientException("Url can not contain key, use Mode.URL_KEY");
				}
			} else {
				throw new HttpClientException("You must send the parameter array object using withParameters");
			}
		} else {
			throw new HttpClientException("ObjectParam can not be used with URL FRENDLY mode. Use mode DEFAULT.");
		}
	}

}
