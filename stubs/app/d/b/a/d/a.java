package d.b.a.d;

/** Stand-in for the update library's listener of the update dialog's buttons. */
public interface a {
    int UPGRADE = 0;
    int CANCEL = 1;

    void c(int button);
}
