package com.a.a.d;

import com.a.a.b.JsonReaderInternalAccess;
import com.a.a.b.a.JsonTreeReader;

import java.io.IOException;

/**
 * Handle the special case of promoting Name Token to Value
 */
final class b extends JsonReaderInternalAccess {
    @Override
    public void promoteNameToValue(JsonReader in) throws IOException {
        // Tree readers keep their own token stack, so they do the promotion themselves.
        if (in instanceof JsonTreeReader) {
            JsonTreeReader reader = (JsonTreeReader) in;
            reader.promoteNameToValue();
        } else {
            int p = in.peeked;
            // nothing peeked yet
            if (p == 0) {
                // Peek now so the kind of the pending name is known before it is rewritten.
                p = JsonReader.access$200(in);
            }
            // a double-quoted, single-quoted or unquoted name becomes the matching value token
            if (p == 13) {
                in.peeked = 9;
            } else if (p == 12) {
                in.peeked = 8;
            } else if (p == 14) {
                in.peeked = 10;
            } else {
                // Anything but a name token is rejected, with its line, column and path in the
                // message.
                throw new IllegalStateException("Expected a name but was " + in.peek() + "  at line "
                        + in.getLineNumber() + " column " + in.getColumnNumber() + " path " + in.getPath());
            }
        }
    }
}
