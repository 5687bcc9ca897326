// Stand-in for the JSON library's entry point: real parse of JSON text into JSONObject/JSONArray.
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class JSON {

    public static JSONArtifact parse(InputStream is) throws IOException {
        return parse(is, false);
    }

    public static JSONArtifact parse(InputStream is, boolean order) throws IOException {
        return parse(new InputStreamReader(is, StandardCharsets.UTF_8), order);
    }

    public static JSONArtifact parse(Reader reader) throws IOException {
        return parse(reader, false);
    }

    public static JSONArtifact parse(Reader reader, boolean order) throws IOException {
        Object o = new Parser(reader, order).parseDocument();
        if (!(o instanceof JSONArtifact))
            throw new IOException("JSON text is not an object or an array");
        return (JSONArtifact) o;
    }

    public static JSONArtifact parse(String str) throws IOException {
        return parse(new StringReader(str), false);
    }

    public static JSONArtifact parse(String str, boolean order) throws IOException {
        return parse(new StringReader(str), order);
    }

    static String toJSONString(JSONArtifact a, boolean verbose) throws IOException {
        java.io.StringWriter w = new java.io.StringWriter();
        write(w, a, verbose, 0);
        return w.toString();
    }

    /** Writes one value; maps and collections nest, other objects are written as their string. */
    static void write(Writer w, Object v, boolean verbose, int indent) throws IOException {
        if (v == null) {
            w.write("null");
        } else if (v instanceof String || v instanceof Character) {
            writeString(w, v.toString());
        } else if (v instanceof Boolean) {
            w.write(v.toString());
        } else if (v instanceof Number) {
            if ((v instanceof Double && (((Double) v).isNaN() || ((Double) v).isInfinite()))
                    || (v instanceof Float && (((Float) v).isNaN() || ((Float) v).isInfinite())))
                w.write("null");
            else
                w.write(v.toString());
        } else if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            w.write('{');
            Iterator<?> it = m.keySet().iterator();
            boolean first = true;
            while (it.hasNext()) {
                Object k = it.next();
                if (!first)
                    w.write(',');
                first = false;
                newline(w, verbose, indent + 1);
                writeString(w, String.valueOf(k));
                w.write(verbose ? ": " : ":");
                write(w, m.get(k), verbose, indent + 1);
            }
            if (!first)
                newline(w, verbose, indent);
            w.write('}');
        } else if (v instanceof Collection || v instanceof Object[]) {
            Collection<?> c = v instanceof Collection ? (Collection<?>) v : java.util.Arrays.asList((Object[]) v);
            w.write('[');
            boolean first = true;
            for (Object o : c) {
                if (!first)
                    w.write(',');
                first = false;
                newline(w, verbose, indent + 1);
                write(w, o, verbose, indent + 1);
            }
            if (!first)
                newline(w, verbose, indent);
            w.write(']');
        } else {
            writeString(w, v.toString());
        }
    }

    private static void newline(Writer w, boolean verbose, int indent) throws IOException {
        if (!verbose)
            return;
        w.write('\n');
        for (int i = 0; i < indent; i++)
            w.write("   ");
    }

    static void writeString(Writer w, String s) throws IOException {
        w.write('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"': w.write("\\\""); break;
            case '\\': w.write("\\\\"); break;
            case '\n': w.write("\\n"); break;
            case '\r': w.write("\\r"); break;
            case '\t': w.write("\\t"); break;
            case '\b': w.write("\\b"); break;
            case '\f': w.write("\\f"); break;
            default:
                if (c < 0x20)
                    w.write(String.format("\\u%04x", (int) c));
                else
                    w.write(c);
            }
        }
        w.write('"');
    }

    /** Recursive-descent parser; integers become Long, other numbers Double. */
    static final class Parser {
        private final Reader in;
        private final boolean order;
        private int peek = -2;

        Parser(Reader in, boolean order) {
            this.in = in;
            this.order = order;
        }

        private int read() throws IOException {
            if (peek != -2) {
                int c = peek;
                peek = -2;
                return c;
            }
            return in.read();
        }

        private int peekChar() throws IOException {
            if (peek == -2)
                peek = in.read();
            return peek;
        }

        private int next() throws IOException {
            int c;
            do {
                c = read();
            } while (c == ' ' || c == '\t' || c == '\n' || c == '\r');
            return c;
        }

        Object parseDocument() throws IOException {
            Object o = value(next());
            int c = next();
            if (c != -1)
                throw new IOException("Unexpected character after JSON text: " + (char) c);
            return o;
        }

        private Object value(int c) throws IOException {
            switch (c) {
            case '{': return object();
            case '[': return array();
            case '"': return string();
            case -1: throw new IOException("Unexpected end of JSON text");
            default:
                if (c == '-' || (c >= '0' && c <= '9'))
                    return number(c);
                if (Character.isLetter(c))
                    return word(c);
                throw new IOException("Unexpected character in JSON text: " + (char) c);
            }
        }

        private JSONObject object() throws IOException {
            JSONObject o = order ? new OrderedJSONObject() : new JSONObject();
            int c = next();
            if (c == '}')
                return o;
            while (true) {
                if (c != '"')
                    throw new IOException("Expected a string key in JSON object");
                String key = string();
                if (next() != ':')
                    throw new IOException("Expected ':' after key " + key);
                o.put(key, value(next()));
                c = next();
                if (c == '}')
                    return o;
                if (c != ',')
                    throw new IOException("Expected ',' or '}' in JSON object");
                c = next();
            }
        }

        private JSONArray array() throws IOException {
            JSONArray a = new JSONArray();
            int c = next();
            if (c == ']')
                return a;
            while (true) {
                a.add(value(c));
                c = next();
                if (c == ']')
                    return a;
                if (c != ',')
                    throw new IOException("Expected ',' or ']' in JSON array");
                c = next();
            }
        }

        private String string() throws IOException {
            StringBuilder sb = new StringBuilder();
            while (true) {
                int c = read();
                if (c == -1)
                    throw new IOException("Unterminated string in JSON text");
                if (c == '"')
                    return sb.toString();
                if (c == '\\') {
                    c = read();
                    switch (c) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        char[] h = new char[4];
                        for (int i = 0; i < 4; i++) {
                            int d = read();
                            if (d == -1)
                                throw new IOException("Bad unicode escape in JSON text");
                            h[i] = (char) d;
                        }
                        try {
                            sb.append((char) Integer.parseInt(new String(h), 16));
                        } catch (NumberFormatException e) {
                            throw new IOException("Bad unicode escape in JSON text");
                        }
                        break;
                    case -1: throw new IOException("Unterminated string in JSON text");
                    default: sb.append((char) c);
                    }
                } else {
                    sb.append((char) c);
                }
            }
        }

        private Object number(int first) throws IOException {
            StringBuilder sb = new StringBuilder();
            sb.append((char) first);
            int c;
            while ((c = peekChar()) != -1 && ((c >= '0' && c <= '9') || c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-'))
                sb.append((char) read());
            String s = sb.toString();
            try {
                if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                    try {
                        return Long.valueOf(s);
                    } catch (NumberFormatException big) {
                        return Double.valueOf(s);
                    }
                }
                return Double.valueOf(s);
            } catch (NumberFormatException e) {
                throw new IOException("Bad number in JSON text: " + s);
            }
        }

        private Object word(int first) throws IOException {
            StringBuilder sb = new StringBuilder();
            sb.append((char) first);
            int c;
            while ((c = peekChar()) != -1 && Character.isLetter(c))
                sb.append((char) read());
            String s = sb.toString();
            if (s.equals("true"))
                return Boolean.TRUE;
            if (s.equals("false"))
                return Boolean.FALSE;
            if (s.equals("null"))
                return null;
            throw new IOException("Unexpected word in JSON text: " + s);
        }
    }
}
