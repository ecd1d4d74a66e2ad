/*
 * Validates a token by sending it as a POST query-string parameter named token to a validation
 * URL, with the builder converting the response to expectedType. The request overload reads the
 * token from a named header, rejects a null request or an empty or missing header, and then
 * delegates to the string overload. Every failure surfaces as SecurityException.
 */
package com.syrelio.core.webtoken;

import com.syrelio.core.http.HttpClientBuilder;
import com.syrelio.core.model.Method;
import com.syrelio.core.model.Mode;
import com.syrelio.core.model.Parameters;

import javax.servlet.http.HttpServletRequest;

public class WebTokenValidate<T> {
    private Class<T> expectedType;

    public WebTokenValidate(Class<T> expectedType) {
        this.expectedType = expectedType;
    }

    public T verifyToken(String tokenValidateUrl, HttpServletRequest request, String nameParamHeader) {
        if (request == null) throw new SecurityException("Invalid Request Token!");
        String token = request.getHeader(nameParamHeader);
        // A missing header and an empty header both fail here, before any network call.
        if (token != null && !"".equals(token))
            return verifyToken(token, tokenValidateUrl);
        else
            throw new SecurityException("Invalid Blank Token!");
    }

    public T verifyToken(String token, String tokenValidateUrl) {
        try {
            Parameters params = new Parameters();
            params.add("token", token);
            return new HttpClientBuilder<T>(tokenValidateUrl)
                    .byMethod(Method.POST)
                    .byMode(Mode.DEFAULT)
                    .withParameters(params)
                    .build(expectedType);
        } catch (Exception ex) {
            // Keeps the original exception as the cause.
            throw new SecurityException("Invalid Token!", ex);
        }
    }
}
