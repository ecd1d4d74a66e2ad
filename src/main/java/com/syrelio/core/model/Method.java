/*
 * Lists the two HTTP methods passed to the request builder's byMethod step.
 */
package com.syrelio.core.model;

public enum Method {
    POST, GET;
}
