package com.a.a.b.a;

import com.a.a.d.JsonReader;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the JSON library's tree reader: reads an object already parsed into a map, keeping
 * its own stack of what comes next, and so promotes a pending name by itself.
 */
public class JsonTreeReader extends JsonReader {
    private final Deque<Object> stack = new ArrayDeque<>();

    public JsonTreeReader(Map<String, ?> object) {
        super(new StringReader(""));
        stack.push(object.entrySet().iterator());
    }

    @Override
    public String peek() {
        Object top = stack.peek();
        if (top instanceof Iterator) {
            return ((Iterator<?>) top).hasNext() ? "NAME" : "END_OBJECT";
        }
        return top == null ? "END_DOCUMENT" : "STRING";
    }

    public void promoteNameToValue() {
        if (!"NAME".equals(peek())) {
            throw new IllegalStateException("Expected NAME but was " + peek());
        }
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) ((Iterator<?>) stack.peek()).next();
        stack.push(entry.getValue());
        stack.push(entry.getKey());
    }
}
