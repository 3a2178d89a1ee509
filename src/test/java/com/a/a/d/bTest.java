/*
 * Checks promoteNameToValue, reached through JsonReaderInternalAccess: a pending member name
 * becomes a value of the matching kind, a JsonTreeReader promotes on its own, and any other
 * pending token fails with its location.
 */
package com.a.a.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.a.a.b.JsonReaderInternalAccess;
import com.a.a.b.a.JsonTreeReader;

import org.junit.Test;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

/** A pending object-member name is promoted to the matching string value. */
public class bTest {
    /**
     * beginObject leaves the first member name pending, and the test expects a different peeked
     * code for double-quoted, single-quoted and unquoted names.
     */
    private static int promote(String json) throws IOException {
        JsonReader reader = new JsonReader(new StringReader(json));
        reader.beginObject();
        JsonReaderInternalAccess.INSTANCE.promoteNameToValue(reader);
        return reader.peeked;
    }

    @Test
    public void eachKindOfNameBecomesItsValueKind() throws IOException {
        assertEquals(9, promote("{\"a\":1}"));
        assertEquals(8, promote("{'a':1}"));
        assertEquals(10, promote("{a:1}"));
    }

    @Test
    public void aTreeReaderPromotesByItself() throws IOException {
        JsonTreeReader reader = new JsonTreeReader(Map.of("a", 1));
        new JsonReader(new StringReader(""));
        JsonReaderInternalAccess.INSTANCE.promoteNameToValue(reader);
        assertEquals("STRING", reader.peek());
    }

    @Test
    public void anythingButANameIsRejectedWithItsPlace() throws IOException {
        JsonReader reader = new JsonReader(new StringReader("\n  [1]"));
        try {
            JsonReaderInternalAccess.INSTANCE.promoteNameToValue(reader);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("Expected a name but was BEGIN_ARRAY  at line 2 column 4 path $", expected.getMessage());
        }
    }
}
