/*
 * Parses JSON text by recursive descent: parse and parseArray create one parser holding the text
 * and a cursor, readValue dispatches on the first non-space character to the object, array,
 * string, literal or number reader, and each reader leaves the cursor just past what it consumed.
 * After the top value only whitespace may remain. The static helpers quote, write, text and number
 * serve JsonObject and JsonArray when printing and when converting scalars on read.
 */
package unnamed;

/**
 * Small JSON reader. Integers are kept as Long (so timestamps round-trip), other numbers as Double.
 * Invalid input throws IllegalArgumentException.
 */
public final class JsonParser {

    private final String text;
    /**
     * Index of the next unread character; it only moves forward and is the 0-based position shown
     * in error messages.
     */
    private int pos;

    private JsonParser(String text) {
        this.text = text;
    }

    public static JsonObject parse(String json) {
        Object value = parseValue(json);

        // Any JSON value is parsed first, so a top-level array or number is rejected only here.
        if (!(value instanceof JsonObject)) {
            throw new IllegalArgumentException("JSON object expected");
        }
        return (JsonObject) value;
    }

    public static JsonObject parseObject(String json) {
        return parse(json);
    }

    public static JsonArray parseArray(String json) {
        Object value = parseValue(json);

        if (!(value instanceof JsonArray)) {
            throw new IllegalArgumentException("JSON array expected");
        }
        return (JsonArray) value;
    }

    private static Object parseValue(String json) {
        if (json == null) {
            throw new IllegalArgumentException("null JSON");
        }
        // Each call gets a fresh parser, so no state is shared between parses.
        JsonParser p = new JsonParser(json);
        Object value = p.readValue();

        p.skipSpace();
        // Rejects text after the value: "{} x" fails with "JSON: trailing data at 3", because pos
        // stops at the x.
        if (p.pos < json.length()) {
            throw p.error("trailing data");
        }
        return value;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException("JSON: " + message + " at " + pos);
    }

    private void skipSpace() {
        while (pos < text.length()) {
            char c = text.charAt(pos);

            // Only space, tab, newline and carriage return are skipped, the four whitespace
            // characters JSON allows.
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                break;
            }
            pos++;
        }
    }

    private char next() {
        // Turns a read past the end into an "unexpected end" error instead of an index exception.
        if (pos >= text.length()) {
            throw error("unexpected end");
        }
        return text.charAt(pos++);
    }

    private void expect(String word) {
        // Only the word itself is checked, so "nully" consumes "null" and the leftover y is
        // reported by the caller, e.g. as trailing data.
        if (!text.startsWith(word, pos)) {
            throw error("unexpected token");
        }
        pos += word.length();
    }

    private Object readValue() {
        skipSpace();
        // Empty or all-space input fails here, e.g. "" gives "unexpected end at 0".
        if (pos >= text.length()) {
            throw error("unexpected end");
        }
        char c = text.charAt(pos);

        switch (c) {
            case '{':
                return readObject();
            case '[':
                return readArray();
            case '"':
                // The opening quote is stepped over here because readString starts inside the
                // string.
                pos++;
                return readString();
            case 't':
                expect("true");
                return Boolean.TRUE;
            case 'f':
                expect("false");
                return Boolean.FALSE;
            case 'n':
                expect("null");
                return JsonObject.NULL;
            default:
                // Anything not matched above, including a stray } or ], goes to readNumber, which
                // reports it as an unexpected character.
                return readNumber();
        }
    }

    private JsonObject readObject() {
        JsonObject obj = new JsonObject();

        // Steps over the opening brace; a brace right after it yields an empty object without
        // entering the loop.
        pos++;
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == '}') {
            pos++;
            return obj;
        }
        while (true) {
            skipSpace();
            // A trailing comma as in {"a":1,} reaches here with } and fails as "key expected".
            if (next() != '"') {
                throw error("key expected");
            }
            String key = readString();

            skipSpace();
            if (next() != ':') {
                throw error("':' expected");
            }
            // readValue skips its own leading space, so whitespace after the colon needs no step
            // here.
            obj.putValue(key, readValue());
            skipSpace();
            char c = next();

            if (c == '}') {
                return obj;
            }
            if (c != ',') {
                throw error("',' or '}' expected");
            }
        }
    }

    private JsonArray readArray() {
        JsonArray arr = new JsonArray();

        // Steps over [; an empty array is handled before the loop because readValue would reject
        // ].
        pos++;
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == ']') {
            pos++;
            return arr;
        }
        while (true) {
            // A trailing comma as in [1,] sends ] to readNumber, which fails it as an unexpected
            // character.
            arr.addValue(readValue());
            skipSpace();
            char c = next();

            if (c == ']') {
                return arr;
            }
            if (c != ',') {
                throw error("',' or ']' expected");
            }
        }
    }

    /**
     * Starts with pos just past the opening quote and returns with pos just past the closing one;
     * raw control characters are copied as they are, and a string with no closing quote ends in
     * "unexpected end".
     */
    private String readString() {
        StringBuffer sb = new StringBuffer();

        while (true) {
            char c = next();

            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            c = next();
            switch (c) {
                case '"':
                case '\\':
                case '/':
                    sb.append(c);
                    break;
                case 'b':
                    sb.append('\b');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                case 'n':
                    sb.append('\n');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                case 'u':
                    // Four hex digits form one UTF-16 code unit, so a character outside the Basic
                    // Multilingual Plane arrives as two escapes whose halves are appended in turn.
                    if (pos + 4 > text.length()) {
                        throw error("bad \\u escape");
                    }
                    try {
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    } catch (NumberFormatException e) {
                        throw error("bad \\u escape");
                    }
                    // pos moves past the four digits only after they parsed, since substring does
                    // not advance it.
                    pos += 4;
                    break;
                default:
                    throw error("bad escape");
            }
        }
    }

    /**
     * Scans the longest run of digits, signs, dots and exponent letters without checking their
     * order; the parse below decides validity.
     */
    private Object readNumber() {
        int start = pos;
        boolean integer = true;

        while (pos < text.length()) {
            char c = text.charAt(pos);

            // Any dot or exponent letter makes the value a Double, so 1e3 becomes 1000.0 and 2.0
            // stays a Double.
            if (c == '.' || c == 'e' || c == 'E') {
                integer = false;
            } else if (!(c == '-' || c == '+' || (c >= '0' && c <= '9'))) {
                break;
            }
            pos++;
        }
        String number = text.substring(start, pos);

        // An empty run means the character at pos cannot start any value.
        if (number.length() == 0) {
            throw error("unexpected character");
        }
        try {
            if (integer) {
                try {
                    // Integers that fit a long stay exact; a larger one, such as 20 digits, falls
                    // through and becomes an approximate Double.
                    return new Long(Long.parseLong(number));
                } catch (NumberFormatException tooLong) {
                    // falls through to a Double
                }
            }
            return Double.valueOf(number);
        } catch (NumberFormatException e) {
            // Text such as "-" or "1-2" fails both parses and is reported as a bad number at the
            // end of the scanned run.
            throw error("bad number");
        }
    }

    /** Writes s as a quoted JSON string. */
    static void quote(String s, StringBuffer sb) {
        // Quotes, backslashes and the three common control characters get short escapes, other
        // characters below 0x20 get a hex escape, and everything else, non-ASCII included, is
        // copied unchanged.
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        // toHexString gives no leading zeros, so the loop pads to four digits:
                        // character 0x1B yields 1b and is written as a backslash, u and 001b.
                        String hex = Integer.toHexString(c);
                        sb.append("\\u");
                        for (int k = hex.length(); k < 4; k++) {
                            sb.append('0');
                        }
                        sb.append(hex);
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    /** Writes any value held by JsonObject/JsonArray. */
    static void write(Object value, StringBuffer sb) {
        if (value instanceof String) {
            quote((String) value, sb);
        } else if (value instanceof JsonObject) {
            ((JsonObject) value).write(sb);
        } else if (value instanceof JsonArray) {
            ((JsonArray) value).write(sb);
        } else if (value == null || value == JsonObject.NULL) {
            // Both a Java null and the NULL marker print as null.
            sb.append("null");
        } else if (value instanceof Double) {
            Double d = (Double) value;
            // JSON has no NaN or Infinity
            sb.append(d.isNaN() || d.isInfinite() ? "null" : d.toString());
        } else {
            // Long and Boolean print through toString, e.g. 42 and true.
            sb.append(value.toString());
        }
    }

    /** Text of a scalar value, null for JSON null, objects and arrays. */
    static String text(Object value) {
        if (value == null || value == JsonObject.NULL
                || value instanceof JsonObject || value instanceof JsonArray) {
            return null;
        }
        // Strings come back unquoted and unescaped, and Long, Double and Boolean give their
        // toString text, e.g. 2.5 or true.
        return value.toString();
    }

    /** Long value of a number, numeric string or boolean; throws NumberFormatException otherwise. */
    static long number(Object value) {
        if (value instanceof Long) {
            return ((Long) value).longValue();
        }
        if (value instanceof Double) {
            // The cast truncates toward zero, so -2.7 gives -2.
            return (long) ((Double) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        String s = text(value);

        if (s == null) {
            throw new NumberFormatException("not a number");
        }
        // Trimmed so numeric text with surrounding spaces, such as " 12 ", still parses.
        s = s.trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            // A decimal string falls back to Double and is truncated, e.g. "3.5" gives 3;
            // non-numeric text throws NumberFormatException from parseDouble.
            return (long) Double.parseDouble(s);
        }
    }
}
