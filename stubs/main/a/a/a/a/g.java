package a.a.a.a;

/**
 * Stand-in for the DFU library's listener adapter: every callback of f, empty.
 */
public class g implements f {
    @Override
    public void a(String address) {}

    @Override
    public void b(String address) {}

    @Override
    public void c(String address) {}

    @Override
    public void d(String address) {}

    @Override
    public void e(String address) {}

    @Override
    public void f(String address) {}

    @Override
    public void g(String address) {}

    @Override
    public void a(String address, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {}

    @Override
    public void a(String address, int error, int errorType, String message) {}

    @Override
    public void a(String revision, String serial, int mode) {}
}
