package d.q.a.b;

import java.io.Serializable;

/** Stand-in for the scanner library's settings, handed to CaptureActivity in the intent. */
public class a implements Serializable {
    public boolean playBeep;
    public boolean shake;
    public boolean showAlbum;
    public boolean fullScreenScan;
    public int cornerColor;
    public int frameLineColor;
    public int scanLineColor;

    public void n(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void q(boolean shake) {
        this.shake = shake;
    }

    public void k(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    public void o(int cornerColor) {
        this.cornerColor = cornerColor;
    }

    public void l(int frameLineColor) {
        this.frameLineColor = frameLineColor;
    }

    public void p(int scanLineColor) {
        this.scanLineColor = scanLineColor;
    }

    public void m(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
