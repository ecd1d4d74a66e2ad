/*
 * Collects named request parameters in a map keyed by name, wrapping each value in a Param with a
 * ParamType, for request builders to read through get.
 */
package com.syrelio.core.model;

import java.util.HashMap;
import java.util.Map;

public class Parameters {

    /**
     * A later add under the same name replaces the earlier entry.
     */
    private Map<String, Param> params = new HashMap<>();

    public void add(String name, Param param) {
        // Null values are silently dropped by every add variant, so the name stays absent.
        if (param != null) {
            this.params.put(name, param);
        }
    }
    public void add(String name, Object param) {
        if (param != null) {
            this.params.put(name, new Param(param, ParamType.QUERYSTRING));
        }
    }
    public void add(String name, Object param, ParamType paramType) {
        if (param != null) {
            this.params.put(name, new Param(param, paramType));
        }
    }
    public void addHeader(String name, Object param) {
        if (param != null) {
            this.params.put(name, new Param(param, ParamType.HEADER));
        }
    }

    /**
     * Returns the live map, so changes made by callers affect this object.
     */
    public Map<String, Param> get() {
        return params;
    }

    /**
     * Entries from pm overwrite same-named entries here; a null pm throws NullPointerException.
     */
    public void addAll(Parameters pm) {
        this.params.putAll(pm.get());
    }
}
