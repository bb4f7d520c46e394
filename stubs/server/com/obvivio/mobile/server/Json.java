// Stand-in for the word game's server (not the real server): a tiny JSON writer.
package com.obvivio.mobile.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A JSON object; values may be String, Number, Boolean, null, Json, a Map or a Collection. */
public final class Json {
    /**
     * Turns nested values into JSON text. obj and put fill this insertion-ordered map, and
     * toString hands it to write. write recurses through the value: numbers, booleans and null are
     * written bare, maps become objects, collections become arrays, and anything else becomes an
     * escaped string. Putting an existing key replaces its value but keeps its first position.
     */
    private final Map<String, Object> map = new LinkedHashMap<>();

    /** obj("a", 1, "b", "x") is {"a":1,"b":"x"}. */
    public static Json obj(Object... keysAndValues) {
        Json json = new Json();
        // A trailing key with no value is dropped, so obj("a", 1, "b") gives {"a":1}. A key that
        // is not a String throws ClassCastException.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return json;
    }

    public Json put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return write(map);
    }

    public static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        // Unwrapping to the map lets nested Json values be written as objects.
        if (value instanceof Json) value = ((Json) value).map;
        if (value == null || value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // A comma goes in unless the last character written is the opening brace. A nested
                // value ends in '}', ']', '"' or a literal, never in '{', so only the first entry
                // is written without a comma.
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                // Keys go through String.valueOf, so non-String map keys are written as quoted
                // strings.
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            for (Object item : (Collection<?>) value) {
                if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                write(sb, item);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
