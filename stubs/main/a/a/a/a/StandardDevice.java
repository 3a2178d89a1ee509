package a.a.a.a;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Standard device that the DFU library talks to: it has a firmware revision and
 * a serial, set by the run, and keeps the image bytes of the last transfer it received.
 */
public class StandardDevice {
    static final Map<String, StandardDevice> devices = new ConcurrentHashMap<>();

    final String revision;
    final String serial;
    final ByteArrayOutputStream image = new ByteArrayOutputStream();

    public StandardDevice(String address, String revision, String serial) {
        this.revision = revision;
        this.serial = serial;
        devices.put(address, this);
    }

    public synchronized byte[] image() {
        return image.toByteArray();
    }

    synchronized void receive(byte[] data, int offset, int length) {
        image.write(data, offset, length);
    }
}
