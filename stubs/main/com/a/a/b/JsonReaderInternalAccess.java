package com.a.a.b;

import com.a.a.d.JsonReader;

import java.io.IOException;

/**
 * Stand-in for the JSON library's internal hook: lets other packages turn a pending object-member
 * name into a value. JsonReader fills INSTANCE.
 */
public abstract class JsonReaderInternalAccess {
    public static JsonReaderInternalAccess INSTANCE;

    public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
