package d.b.a.e;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the update library's download manager (the library is not served). d() shows the
 * update dialog; its upgrade button downloads the apk into the app's cache under its name. The
 * listener hears of progress from the download thread, and of start, done, error and cancel on the
 * main thread. a() cancels the download.
 */
public class a {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String apkName;
    private String apkUrl;
    private String apkSize;
    private String versionName;
    private String description;
    private String authorities;
    private int versionCode;
    private int smallIcon;
    private boolean showNewerToast;
    private d.b.a.b.a config;
    private Call call;

    private a(Context context) {
        this.context = context;
    }

    public static a n(Context context) {
        return new a(context);
    }

    public void s(String apkName) {
        this.apkName = apkName;
    }

    public void u(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void t(String apkSize) {
        this.apkSize = apkSize;
    }

    public void w(String versionName) {
        this.versionName = versionName;
    }

    public void v(int versionCode) {
        this.versionCode = versionCode;
    }

    public void r(String description) {
        this.description = description;
    }

    public void x(String authorities) {
        this.authorities = authorities;
    }

    public void A(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void z(boolean showNewerToast) {
        this.showNewerToast = showNewerToast;
    }

    public void y(d.b.a.b.a config) {
        this.config = config;
    }

    public void d() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(config.dialogIcon)
                .setTitle("发现新版本 " + versionName)
                .setMessage("新版本大小：" + apkSize + "\n\n" + description)
                .setCancelable(false)
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        config.buttonListener.c(d.b.a.d.a.UPGRADE);
                        download();
                    }
                });
        if (!config.forced) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    config.buttonListener.c(d.b.a.d.a.CANCEL);
                }
            });
        }
        Button upgrade = builder.show().getButton(DialogInterface.BUTTON_POSITIVE);
        upgrade.setBackgroundColor(config.buttonColor);
        upgrade.setTextColor(config.buttonTextColor);
    }

    public void a() {
        if (call != null) {
            call.cancel();
        }
    }

    private void download() {
        final d.b.a.d.b_2 listener = config.downloadListener;
        final File apk = new File(context.getExternalCacheDir(), apkName);
        listener.start();
        call = new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                report(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response body = response; InputStream in = body.body().byteStream();
                     OutputStream out = new FileOutputStream(apk)) {
                    if (!body.isSuccessful()) {
                        throw new IOException("HTTP " + body.code());
                    }
                    int max = (int) body.body().contentLength();
                    int progress = 0;
                    listener.i(max, progress);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        listener.i(max, progress += n);
                    }
                } catch (IOException e) {
                    report(call, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.f(apk);
                    }
                });
            }

            private void report(final Call call, final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call.isCanceled()) {
                            listener.cancel();
                        } else {
                            listener.a(e);
                        }
                    }
                });
            }
        });
    }
}
