package a.a.a.a;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the DFU library's listener registry.
 */
public class i {
    static final List<f> listeners = new CopyOnWriteArrayList<>();

    public static void a(Context context, f listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void b(Context context, f listener) {
        listeners.remove(listener);
    }
}
