/*
 * Parses JSON into a given class with one shared ObjectMapper, wrapping Jackson's checked
 * IOException in an UncheckedIOException so callers need no throws clause.
 */
package kd.scm.common.util;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonJsonUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
