/*
 * Tags each Param as QUERYSTRING or HEADER; Parameters defaults to QUERYSTRING.
 */
package com.syrelio.core.model;

public enum ParamType {
    QUERYSTRING, HEADER;
}
