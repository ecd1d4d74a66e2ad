/*
 * Lists the three request modes given to byMode; token validation uses DEFAULT.
 */
package com.syrelio.core.model;

public enum Mode {
    URL_FRIENDLY, URL_KEY, DEFAULT;
}
