package d.b.a.b;

/**
 * Stand-in for the update library's settings. The stand-in's dialog uses the icon, the button
 * colours, the forced flag and the two listeners; the other switches are kept as the app sets them.
 */
public class a {
    public boolean switchR;
    public boolean switchU;
    public boolean switchX;
    public boolean switchW;
    public boolean forced;
    public int dialogIcon;
    public int buttonColor;
    public int buttonTextColor;
    public d.b.a.d.a buttonListener;
    public d.b.a.d.b_2 downloadListener;

    public void r(boolean on) {
        switchR = on;
    }

    public void u(boolean on) {
        switchU = on;
    }

    public void x(boolean on) {
        switchX = on;
    }

    public void w(boolean on) {
        switchW = on;
    }

    public void s(boolean forced) {
        this.forced = forced;
    }

    public void q(int dialogIcon) {
        this.dialogIcon = dialogIcon;
    }

    public void o(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void p(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public void n(d.b.a.d.a buttonListener) {
        this.buttonListener = buttonListener;
    }

    public void v(d.b.a.d.b_2 downloadListener) {
        this.downloadListener = downloadListener;
    }
}
