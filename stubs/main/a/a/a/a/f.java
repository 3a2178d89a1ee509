package a.a.a.a;

/**
 * Stand-in for the DFU library's progress-listener type (the real library is not served by any
 * registry here). The stand-in service (a) calls these on the main thread.
 */
public interface f {
    /** Connecting to the device at this address. */
    void a(String address);

    /** Connected. */
    void b(String address);

    /** Library steps the stand-in does not report. */
    void c(String address);

    void d(String address);

    void e(String address);

    /** The transfer is complete. */
    void f(String address);

    /** The transfer was aborted. */
    void g(String address);

    /** Transfer progress in percent, with the speeds in bytes per millisecond. */
    void a(String address, int percent, float speed, float avgSpeed, int currentPart, int partsTotal);

    /** A failure. */
    void a(String address, int error, int errorType, String message);

    /** The device's firmware revision and serial; mode 1 and 2 after an info run, 0 before a transfer. */
    void a(String revision, String serial, int mode);
}
