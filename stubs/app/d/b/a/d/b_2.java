package d.b.a.d;

import java.io.File;

/** Stand-in for the update library's download listener; called on the main thread. */
public interface b_2 {
    void start();

    void i(int max, int progress);

    void f(File apk);

    void a(Exception e);

    void cancel();
}
