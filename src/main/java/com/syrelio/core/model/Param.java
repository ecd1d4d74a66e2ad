package com.syrelio.core.model;

/**
 * A parameter value with its ParamType, as held by Parameters.
 */
public class Param {

    private Object value;
    private ParamType type;

    public Param(Object value, ParamType type) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public ParamType getType() {
        return type;
    }
}
