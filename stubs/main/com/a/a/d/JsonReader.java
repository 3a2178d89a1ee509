package com.a.a.d;

import com.a.a.b.JsonReaderInternalAccess;

import java.io.IOException;
import java.io.Reader;

/**
 * Stand-in for the JSON library's streaming reader: reads JSON text far enough to tell the kind
 * of the next token (the library's token codes), and keeps line, column and path for messages.
 */
public class JsonReader {
    static final String[] TOKENS = { "NONE", "BEGIN_OBJECT", "END_OBJECT", "BEGIN_ARRAY", "END_ARRAY",
            "BOOLEAN", "BOOLEAN", "NULL", "STRING", "STRING", "STRING", "STRING", "NAME", "NAME", "NAME",
            "NUMBER", "NUMBER", "END_DOCUMENT" };

    static {
        JsonReaderInternalAccess.INSTANCE = new b();
    }

    private final Reader in;
    private int line = 0;
    private int column = 0;
    private boolean inObject = false;
    int peeked = 0;

    public JsonReader(Reader in) {
        this.in = in;
    }

    public void beginObject() throws IOException {
        if (peeked == 0) {
            doPeek();
        }
        if (peeked != 1) {
            throw new IllegalStateException("Expected BEGIN_OBJECT but was " + peek() + " at line "
                    + getLineNumber() + " column " + getColumnNumber() + " path " + getPath());
        }
        inObject = true;
        peeked = 0;
    }

    public String peek() throws IOException {
        if (peeked == 0) {
            doPeek();
        }
        return TOKENS[peeked];
    }

    int doPeek() throws IOException {
        int c = read();
        while (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
            c = read();
        }
        if (c == -1) {
            peeked = 17;
        } else if (c == '{') {
            peeked = 1;
        } else if (c == '}') {
            peeked = 2;
        } else if (c == '[') {
            peeked = 3;
        } else if (c == ']') {
            peeked = 4;
        } else if (c == '"') {
            peeked = inObject ? 13 : 9;
        } else if (c == '\'') {
            peeked = inObject ? 12 : 8;
        } else {
            // Literals such as true, null and numbers never get their own codes here and read as
            // unquoted strings or names, unlike the library.
            peeked = inObject ? 14 : 10;
        }
        return peeked;
    }

    private int read() throws IOException {
        int c = in.read();
        if (c == '\n') {
            line++;
            column = 0;
        } else if (c != -1) {
            column++;
        }
        return c;
    }

    public int getLineNumber() {
        return line + 1;
    }

    public int getColumnNumber() {
        return column + 1;
    }

    public String getPath() {
        // The library's path names each member and array index reached; this stub gives only $ or
        // $. and nothing deeper.
        return inObject ? "$." : "$";
    }

    static int access$200(JsonReader reader) throws IOException {
        return reader.doPeek();
    }
}
