/*
 * Checks WebTokenValidate against the echo server. A token read from a request header or given
 * directly is sent to the validation URL as a POST form field named token, and the parsed answer
 * is returned. A missing request, a null or empty token, or an answer that can't be parsed into
 * the given type ends in a SecurityException with a fixed message.
 */
package com.syrelio.core.webtoken;

import com.syrelio.core.ServerTest;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import example.Example.Echo;
import example.Example.Field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WebTokenValidateTest extends ServerTest {

	@Test
	void verifiesTheTokenOfARequestHeader() {
		Echo echo = new WebTokenValidate<>(Echo.class).verifyToken(url + "/validate", request("abc"), "Authorization");
		assertEquals("POST", echo.method);
		assertEquals("abc", echo.form.get("token"));
	}

	@Test
	void verifiesATokenString() {
		assertEquals("xyz", new WebTokenValidate<>(Echo.class).verifyToken("xyz", url + "/validate").form.get("token"));
	}

	@Test
	void refusesMissingRequestOrTokenAndFailedCalls() {
		WebTokenValidate<Echo> validate = new WebTokenValidate<>(Echo.class);
		assertRefused("Invalid Request Token!", () -> validate.verifyToken(url, null, "Authorization"));
		assertRefused("Invalid Blank Token!", () -> validate.verifyToken(url, request(null), "Authorization"));
		assertRefused("Invalid Blank Token!", () -> validate.verifyToken(url, request(""), "Authorization"));
		// Field has none of the echo object's keys, so parsing fails, and that failure is reported
		// as Invalid Token!
		assertRefused("Invalid Token!", () -> new WebTokenValidate<>(Field.class).verifyToken("abc", url + "/validate"));
	}

	private static void assertRefused(String message, Runnable call) {
		assertEquals(message, assertThrows(SecurityException.class, call::run).getMessage());
	}

	/**
	 * A servlet request whose only header is Authorization, with the given value.
	 */
	private static HttpServletRequest request(String token) {
		// A JDK dynamic proxy implements the interface, and every call other than
		// getHeader("Authorization") answers null.
		return (HttpServletRequest) Proxy.newProxyInstance(WebTokenValidateTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getHeader".equals(method.getName()) && "Authorization".equals(args[0]) ? token : null);
	}
}
