/*
 * Wraps one shared Jackson ObjectMapper that reads JSON into a single object or into a List of a
 * given element type, and writes objects back to JSON. Both read methods build a JavaType and pass
 * it to read, which logs the target type first when debug is set.
 */
package com.syrelio.core.utils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

/**
 * Jackson conversions shared by the HTTP classes; Jackson's exceptions reach the caller as
 * IOException.
 */
public class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static ObjectMapper mapper() {
        return MAPPER;
    }

    public static <T> T fromJsonStringToObject(String json, Class<T> type, Boolean debug) throws IOException {
        return read(json, MAPPER.constructType(type), debug);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type, Boolean debug) throws IOException {
        // A collection JavaType keeps the element type. A plain List.class would lose it to
        // erasure and yield maps as elements.
        return read(json, MAPPER.getTypeFactory().constructCollectionType(List.class, type), debug);
    }

    public static String objectToJsonString(Object object) throws IOException {
        return MAPPER.writeValueAsString(object);
    }

    private static <R> R read(String json, JavaType type, Boolean debug) throws IOException {
        if (debug) {
            Console.log("- Parsing response as ".concat(type.toString()));
        }
        return MAPPER.readValue(json, type);
    }
}
