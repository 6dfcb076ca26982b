/*
 * Hosts web pages in one WebView and links them to native features: a launch ad with a countdown,
 * login by authorization code, update download, image saving and sharing, payments, QR scanning,
 * location lookup and an IM hand-off. Most native-to-page traffic goes through the shared field
 * currentUrl. A caller stores a page URL or a javascript: snippet there and posts to jsHandler,
 * which loads it on the main thread with the app's headers. Pages call back through the
 * @JavascriptInterface methods, and background work returns through Handlers created on the main
 * thread. Login state, payment flags and one-shot markers live in the "wxlog" SharedPreferences
 * file, which onCreate, onStart and onResume read to decide what to load. Permission prompts and
 * other activities report back by request code through onActivityResult, onPermissionsGranted and
 * showPermissionRationale.
 */
package com.valdania.mall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;
import com.netease.nim.NimApplication;
import com.netease.nim.main.activity.WelcomeActivity;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdania.mall.common.AppInfo;
import com.valdania.mall.common.BitmapUtil;
import com.valdania.mall.common.DensityUtil;
import com.valdania.mall.common.DeviceIdUtil;
import com.valdania.mall.common.HashUtil;
import com.valdania.mall.common.HttpUtil;
import com.valdania.mall.common.ImagePopupWindow;
import com.valdania.mall.common.LocationUtil;
import com.valdania.mall.common.NetworkUtil;
import com.valdania.mall.common.PermissionUtil;
import com.valdania.mall.common.RefreshNotifier;
import com.valdania.mall.common.SignHelper;
import com.valdania.mall.common.StatusBarUtil;
import com.valdania.mall.common.TokenConverter;
import com.valdania.mall.common.Urls;
import com.valdania.mall.push.DemoIntentService;
import com.valdania.mall.push.DemoPushService;
import com.valdania.mall.utils.CountDownProgressView;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Single activity that owns the WebView. It also implements the callbacks start, i, c, f, a and
 * cancel, which drive the download progress dialog further down.
 */
public class WebViewActivity extends AppCompatActivity implements d.b.a.d.b_2, View.OnClickListener,
        d.b.a.d.a
{
    /**
     * Static, so a new instance's onCreate replaces the WebView and progress bar that every
     * callback in this class reaches.
     */
    public static WebView webView;
    public static ProgressBar progressBar;
    public Context appContext;
    public  SwipeRefreshLayout refreshLayout;
    public ImageView adImageView;
    public CountDownProgressView countDownView;
    /**
     * Set by showUpdateDialog. showDownloadProgress only creates its dialog while this is
     * non-null, and both cancel paths call a() on it.
     */
    public d.b.a.e.a                 updateHelper;
    /**
     * Points at the "wxlog" preferences file. Several methods reassign it to the same file before
     * reading. onCreate sets it before any early return, so onResume and the bridge methods can
     * use it.
     */
    public SharedPreferences         prefs;

    /**
     * Either "0" or "1". jsHandler drops a what-110 message when this is "0" and the WebView is
     * not on the home URL. It is "0" when location was started from the home page and "1"
     * otherwise.
     */
    public String locationState = "0";
    public String appVersionName = "";
    public int versionCode = 0;

    public boolean refreshing = false;
    public ProgressDialog progressDialog;
    /**
     * Version code of the offered update, as text. c() saves it under "ifnew" so that checkUpdate
     * stops offering that version.
     */
    public String newVersion = "";
    /**
     * One-shot guard for location: the first fix sets it and later fixes are ignored until
     * reposition clears it.
     */
    public boolean locationDone = false;

    /* 地图定位相关 */
    public LocationManager locationManager;
    // 错误计数
    public int errorCount = 0;

    //微信
    public IWXAPI wxApi;

    /**
     * Created when the class loads. onCreate initializes it with the push service classes, and
     * fetchClientId polls it for the client id that login sends as "cid".
     */
    public static   PushManager pushManager  = PushManager.getInstance();
    /**
     * Written by fetchClientId and sent with the login request. It is only saved to preferences
     * when it is not empty.
     */
    public static String                   clientId     = "";

    /**
     * Receives the page's full-screen view from onShowCustomView, with pan and zoom handled by the
     * gesture library.
     */
    public GestureFrameLayout fullscreenContainer;
    /**
     * Thumbnail size passed to createScaledBitmap in shareImage. shareWx overwrites both values,
     * while the long-press share keeps whatever was set last (200 by 200 at start).
     */
    public int shareImageWidth      = 200;
    public int shareImageHeight     = 200;

    /**
     * Request code for CaptureActivity. onActivityResult compares against this field rather than a
     * literal.
     */
    public int scanRequestCode = 9527;

    // 图片保存相关
    public        String   currentImageUrl   = "";
    /**
     * Requested under code 77889900 when saving an image fails with a permission message.
     */
    public String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    /**
     * Created and registered once in onStart; a non-null value means it is already registered.
     * onDestroy unregisters it.
     */
    public LocationReceiver locationReceiver = null;
    public ShortcutManager shortcutManager;
    /**
     * Set by onTouch: touchX is the WebView's own left position and touchY is the touch's y inside
     * it. The image popup is placed at this point, 10 px lower.
     */
    public int touchX;
    public int touchY;

    public ImagePopupWindow imagePopup;
    /**
     * Next URL or javascript: snippet for jsHandler. The handler reads this field when it handles
     * the message, not when the message is sent, so any assignment made before then replaces what
     * an earlier message loads.
     */
    public String currentUrl = Urls.HOME_URL;
    /**
     * Login token after TokenConverter. jsHandler always sends it as a header, and
     * shouldOverrideUrlLoading adds it only for URLs under Urls.SERVER.
     */
    public String token = "";
    /**
     * Shared one-shot flag for resetLayerType and resetLayerTypeIfNeeded.
     */
    public boolean  layerTypeReset = false;

    /**
     * Removes what onStart and startLocationUpdates set up: the broadcast receiver and the
     * location listener. After that it unregisters the WeChat app and calls LocationUtil.release.
     */
    @Override
    public void onDestroy(){

        if(locationReceiver != null){
            this.unregisterReceiver(locationReceiver);
        }
        if(locationManager != null){
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();

        //退出微信
        wxApi.unregisterApp();

        LocationUtil.release();
    }

    // 全屏播放video所需
    public View customView = null;
    /**
     * Pending file-chooser callbacks. Each one must be answered once through onActivityResult and
     * then set to null.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Builds the UI, then picks the first page from the "islogin" preference. "1" stores the
     * device id and loads the start URL, returning before the push and ifHwpush checks. "2" checks
     * for updates, then either opens MainActivity (no token) or loads the home page or a shortcut
     * target. A push-click URI and the ifHwpush extra are handled after that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){


        // The reply is handled by adHandler on the main thread, which cannot run before onCreate
        // returns, so the ad views are in place by then.
        fetchAd();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            StatusBarUtil.setImmersive(this, true);
        }

        super.onCreate(savedInstanceState);
        appContext = this;
        RefreshNotifier.init(this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        pushManager.initialize(this.getApplicationContext(), DemoPushService.class);
        pushManager.registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);

        setContentView(R.layout.activity_main);

        adImageView = findViewById(R.id.adImageView);

        countDownView = findViewById(R.id.countDownView);
        // When the countdown reaches 0, the ad layer is removed: window background cleared,
        // content background set to white, ad and countdown hidden, progress bar shown and the
        // full-screen flag cleared. The click listener below does the same when the user skips
        // early.
        countDownView.setProgressListener(new CountDownProgressView.OnProgressListener() {
            @Override
            public void onProgress(int secondsLeft) {
                if (secondsLeft == 0) {
                    //移除广告页面的一些设置
                    getWindow().getDecorView().setBackground(null);
                    FrameLayout dwebviewContent = findViewById(R.id.dwebviewContent);
                    dwebviewContent.setBackgroundColor(ContextCompat.getColor(WebViewActivity.this,
                            com.netease.nim.rtskit.R.color.white));
                    adImageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    countDownView.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });

        countDownView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                getWindow().getDecorView().setBackground(null);
                FrameLayout dwebviewContent = findViewById(R.id.dwebviewContent);
                dwebviewContent.setBackgroundColor(ContextCompat.getColor(WebViewActivity.this,
                        com.netease.nim.rtskit.R.color.white));
                adImageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        fullscreenContainer = findViewById(R.id.fullscreenContainer);

        // setupWebView runs before progressBar is looked up. Its clients only touch progressBar
        // from load callbacks, and loads are posted through jsHandler, so they run after onCreate
        // has set the field.
        setupWebView();
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setDistanceToTriggerSync(128);
        refreshLayout.setColorSchemeColors(Color.rgb(137, 206, 77), Color.RED, Color.YELLOW, Color.BLACK);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                refreshing = true;
                if("file:///android_asset/error.html".equals(webView.getUrl())){
                    webView.loadUrl(((NimApplication)getApplicationContext()).getHistoryUrl());
                }else{
                    webView.reload();
                }
            }
        });
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback(){
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // Pull-to-refresh starts only when the page is scrolled to the very top (scrollY
                // of 0).
                return webView.getScrollY()> 0;
            }
        });



        webView.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view){
                // Returning false leaves the long press to the WebView. The popup opens only for
                // image hits when the page URL contains "fansinfo" or the image URL contains
                // "save=true".
                WebView.HitTestResult hitTestResult = ((WebView) view).getHitTestResult();
                if(hitTestResult == null){
                    return false;
                }
                int type = hitTestResult.getType();
                if(type == WebView.HitTestResult.UNKNOWN_TYPE){
                    return false;
                }
                // A new popup is built on each long press. Its buttons act on currentImageUrl,
                // which the image branch sets just below.
                imagePopup = new ImagePopupWindow(WebViewActivity.this, 5,
                        DensityUtil.dpToPx(appContext, 130), DensityUtil
                        .dpToPx(appContext, 210));
                if(type == WebView.HitTestResult.IMAGE_TYPE){
                    currentImageUrl = hitTestResult.getExtra();
                    if(webView.getUrl().contains("fansinfo") || currentImageUrl.contains("save=true")){
                        imagePopup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, touchX, touchY+10);
                    }else{
                        return false;
                    }
                }
                imagePopup.getItemView(R.id.imgPreview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imagePopup.dismiss();
                        Intent intent = new Intent(appContext, ShowImgActivity.class);
                        intent.putExtra("info", currentImageUrl);
                        WebViewActivity.this.startActivity(intent);
                    }
                });

                imagePopup.getItemView(R.id.imgSave).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imagePopup.dismiss();
                        // SaveImageTask reads currentImageUrl itself, so nothing is passed to
                        // execute.
                        new SaveImageTask().execute();
                    }
                });


                imagePopup.getItemView(R.id.imgShareWXCircle).setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view){
                        imagePopup.dismiss();
                        // Sets the shared scene before the download starts; shareImage reads
                        // shareScene when the bitmap arrives. This button sends to a chat
                        // (WXSceneSession).
                        shareScene = SendMessageToWX.Req.WXSceneSession;
                        WebViewActivity.this.loadBitmapAsync(currentImageUrl);
                    }
                });

                imagePopup.getItemView(R.id.imgShareWXContact).setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view){
                        imagePopup.dismiss();
                        // This button sends to the timeline scene (WXSceneTimeline); the thumbnail
                        // size is whatever shareImageWidth and shareImageHeight hold now.
                        shareScene = SendMessageToWX.Req.WXSceneTimeline;
                        WebViewActivity.this.loadBitmapAsync(currentImageUrl);
                    }
                });

                imagePopup.getItemView(R.id.imgShareWXCollect).setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view){
                        imagePopup.dismiss();
                        // This button sends to the favorites scene (WXSceneFavorite).
                        shareScene = SendMessageToWX.Req.WXSceneFavorite;
                        WebViewActivity.this.loadBitmapAsync(currentImageUrl);
                    }
                });
                return true;
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent){
                // Always returns false, so the WebView still receives the event. On ACTION_DOWN
                // while at the top, the page is scrolled down by one pixel.
                touchX = (int) view.getX();
                touchY = (int) motionEvent.getY();
                if((motionEvent.getAction()==MotionEvent.ACTION_DOWN)&&(webView.getScrollY()<=0)){
                    webView.scrollTo( 0, 1);
                }
                return false;
            }
        });


        // Cached here for the version headers in shouldOverrideUrlLoading and for the login
        // request.
        appVersionName = AppInfo.getVersionName(getApplicationContext());
        versionCode = AppInfo.getVersionCode(getApplicationContext());
        Intent ori = getIntent();
        Uri it = ori.getData();
        ori.getStringExtra("wx-login-btn-click");

        // "islogin" defaults to "1". loginWithCode writes "2", and clearLoginState and
        // clearLoginData write "1" back.
        prefs = getSharedPreferences("wxlog",Context.MODE_PRIVATE);
        String loginType = prefs.getString("islogin", "1");
        if(TextUtils.equals("1",loginType )){
            prefs = getSharedPreferences("wxlog", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            // The device id saved here is sent as the IMEI header by jsHandler and as "imei" in
            // the login request.
            ed.putString("IMEI", DeviceIdUtil.getDeviceId(this));
            ed.commit();
            currentUrl = Urls.START_URL;
            // Message code 0 is not 110, so jsHandler always loads it.
            jsHandler.sendEmptyMessage(0);
            return;
        }

        if(TextUtils.equals("2",loginType )){
            checkUpdate();
            if(TextUtils.isEmpty(prefs.getString("token",""))){
                showMainActivity();
            }else{
                TokenConverter dUtil = new TokenConverter();
                token = dUtil.convert(prefs.getString("token",""));
                currentUrl = Urls.HOME_URL;
                // Shortcut intents carry data shaped "shortcut>page-url". split(">")[1] keeps the
                // page URL, and any text after a second ">" is dropped. The ad is hidden so the
                // shortcut page shows at once.
                if(it!=null&&it.toString().startsWith("shortcut>")){
                    currentUrl = it.toString().split(">")[1];
                    adImageView.setVisibility(View.GONE);
                }
                jsHandler.sendEmptyMessage(0);

            }




        }

        // Push clicks use the same "prefix>url" form, and here the check also runs for logged-out
        // users who reach this point.
        if(it!=null&&it.toString().startsWith("APP_PUSH_CLICK_URL>")) {
            currentUrl = it.toString().split(">")[1];
            jsHandler.sendEmptyMessage(0);
        }

        String ifHwpush = ori.getStringExtra("ifHwpush");
        // When the extra equals "1", WelcomeActivity is opened on top of this activity.
        if("1".equals(ifHwpush)){
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 保存IM账号信息并打开IM页面
     * @param accid im用户账号
     * @param ImToken im用户token
     * @param nowPageUrl 当前页面的路由
     */
    @android.webkit.JavascriptInterface
    public void WakeUpIm(String accid, String ImToken,String nowPageUrl){

        // commit() writes synchronously, so the IM values are stored before WelcomeActivity
        // starts. nowPageUrl is only replaced when non-empty; onStart reloads it later when the
        // "exitIm" flag is set.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("im_accid",accid);
        edit.putString("im_token",ImToken);
        if(!TextUtils.isEmpty(nowPageUrl)){
            edit.putString("nowPageUrl",nowPageUrl);
        }
        edit.commit();

        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void abcpay(String abcorderNo, String total_fee){

        // 通过WXAPIFactory工厂，获取IWXAPI的实例

        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Launches a payment mini program whose path embeds the order number and fee as a
        // JSON-like userInput. For order A1 and fee 9.90 it carries
        // userInput={"input1":"A1","input2":"9.90"}. Setting "ifabcpay" to "yes" makes the next
        // onResume call the page's wx_applet_pay_suc().
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = "page/containers/payment/confirm/confirm.html?code=YOUR_PAYMENT_CODE&userInput={\"input1\""
                +":\"" + abcorderNo+"\",\"input2\":\"" + total_fee + "\"}&showBill=1" ;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ifabcpay","yes");
        edit.commit();
    }


    @android.webkit.JavascriptInterface
    public void abcAppletPayJump(String userName,String path){

        // Sets "ifabcpay" like abcpay does, so returning to this activity reports back to the
        // page. The WeChat app is then brought forward through its launch intent.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ifabcpay","yes");
        edit.commit();

        Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        appContext.startActivity(launchIntent);

        // 500 ms later, sends the mini-program request with the userName and path the page gave,
        // creating wxApi first if it is null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(wxApi== null){
                    wxApi = WXAPIFactory.createWXAPI(getApplicationContext(),
                            "YOUR_WX_APP_ID", true);
                    if(wxApi == null){
                        registerWxApp();
                    }
                }

                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName; // 小程序原始id
                req.path = path;
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                wxApi.sendReq(req);
            }
        },500);
    }


    /** 调起微信支付 */
    @android.webkit.JavascriptInterface
    public void WXPay(String appId, String partnerId, String prepayId, String packageValue,
            String nonceStr, String timeStamp, String sign) {

        // Copies the page's signed fields into PayReq unchanged, and any exception from sendReq is
        // swallowed. Results are handled by LocationReceiver's "location.wx_pay_ret" branch and by
        // onStart's "wx_pay_errCode" check.
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
        req.extData = "app data";
        try {
            wxApi.sendReq(req);
        } catch (Exception e) {
            //Ignore
        }
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs there. Bridge
     * methods and HTTP callbacks use it to reach the WebView. It loads currentUrl with token,
     * versionNme, versionCode, platform and IMEI headers, and IMEI falls back to "0".
     */
    public Handler jsHandler = new Handler() {
        @SuppressLint("JavascriptInterface")
        @Override
        public void handleMessage(Message msg){
            // Location results (what 110) are dropped while locationState is "0" and the page is
            // not the home URL. For example, if location was started on the home page and the user
            // then moves on before the fix arrives, the positionCity call is skipped. Every other
            // what value loads.
            if(msg.what == 110 && !webView.getUrl().equals(Urls.HOME_URL) && "0".equals(locationState)){
                return ;
            }
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", token);
            headers.put("versionNme", AppInfo.getVersionName(getApplicationContext()));
            headers.put("versionCode", "" + AppInfo.getVersionCode(getApplicationContext()));
            headers.put("platform", Urls.PLATFORM);
            prefs = getSharedPreferences("wxlog",Context.MODE_PRIVATE);
            headers.put("IMEI", prefs.getString("IMEI", "0"));

            // When the target is the home URL, a check 5 s later sets the layer type to none if
            // the WebView is still not visible.
            if(currentUrl.equals(Urls.HOME_URL)){

                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        if(webView.getVisibility() !=View.VISIBLE){
                            resetLayerTypeIfNeeded();
                        }

                    }
                },5000);

            }
            webView.loadUrl(currentUrl,headers);
        }
    };

    /** 注册应用的id到微信 */
    public final void registerWxApp(){
        // Registers the app id with WeChat now, and again each time the ACTION_REFRESH_WXAPP
        // broadcast arrives.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        BroadcastReceiver wxBroadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                //将应用注册到微信
                wxApi.registerApp("YOUR_WX_APP_ID");
            }
        };
        registerReceiver(wxBroadcastReceiver,
                new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @android.webkit.JavascriptInterface
    public void openChatSession(String accid, String imToken, String account, String nowPageUrl){

        // Same steps as WakeUpIm, plus the account name under "im_account".
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("im_accid",accid);
        edit.putString("im_token",imToken);
        edit.putString("im_account",account);
        if(!TextUtils.isEmpty(nowPageUrl)){
            edit.putString("nowPageUrl",nowPageUrl);
        }
        edit.commit();

        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed(){

        // First asks the page's onBackPressed() through jsHandler, then chooses by the current
        // page URL. Some pages go back in history, some close the activity, and the recharge page
        // jumps to the center page. Any other page goes back when history allows it.
        currentUrl = "javascript:onBackPressed()";
        jsHandler.sendEmptyMessage(346654);

        if(webView.canGoBack()){
            if(webView.getUrl().contains("activityRules.jsp")){
                webView.goBack();
            }else if(webView.getUrl().contains("index.html") && !webView.getUrl().contains("3gimg.qq.com")){
                super.onBackPressed();
            }else if (webView.getUrl().contains("H5-PAY-REDIRECT_URL")){
                super.onBackPressed();
            }
            else if (webView.getUrl().contains("wxorderquery.html")){
                webView.goBack();
            }else if(webView.getUrl().contains("logout.html")){
                super.onBackPressed();
            }else if(webView.getUrl().contains("https://m.shop.example/app-mall/page/recharge.html")){
                currentUrl = "https://m.shop.example/app-mall/page/center.html";
                jsHandler.sendEmptyMessage(0);
            }
            else if (webView.getUrl().equals(currentUrl)){
                super.onBackPressed();
            }else{
                webView.goBack();
            }
        }else{
            super.onBackPressed();
        }
    }

    public final void setupWebView(){
        // When offline, LOAD_CACHE_ELSE_NETWORK lets cached pages open; the active client repeats
        // this check before each navigation.
        if(!NetworkUtil.isConnected(getApplicationContext())){
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }else{
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // JavaScript, DOM storage and databases are on for the pages. Text zoom is pinned at 100
        // so the system font size does not rescale them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ // 5.0
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){ // 4.2
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setAllowFileAccess(true); // 允许访问文件
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        String appCachePath = getApplication().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setDatabaseEnabled(true);

        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        // Every @JavascriptInterface method of this activity becomes callable from page script.
        // Those calls arrive on a WebView thread, not the main thread, which is why they post UI
        // work through jsHandler, runOnUiThread or webView.post.
        webView.addJavascriptInterface(this, "xcyd");
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        setupWebViewClients();



    }
    public final void setupWebViewClients(){

        // 先后设置两个WebViewClient，后一个会替换前一个
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    if(view.getUrl().contains("index.html")&&!view.getUrl().contains("3gimg.qq.com")){
                        StatusBarUtil.setImmersive(WebViewActivity.this, true);
                    }else{
                        StatusBarUtil.setColor(WebViewActivity.this, Color.rgb(20, 180, 140));
                    }
                }
                //策略性加载缓存页面
                if(!NetworkUtil.isConnected(getApplicationContext())){
                    view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }else{
                    view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                }

                String url = null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    url = request.getUrl().toString();
                }

                if(url.contains("clearCache.html")){
                    webView.clearCache(true);
                    return true;
                }

                try{
                    if(url.startsWith("https:") || url.startsWith("http:")){

                    }else{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }catch(Exception e){
                    return false;
                }

                if(url.contains("login.jsp")){
                    prefs = getSharedPreferences("wxlog",Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("login_before_url",webView.getUrl());
                    edit.commit();
                }

                if(url.contains("loginreq.html")){
                    if(webView.getUrl().contains("center.html")){
                        prefs = getSharedPreferences("wxlog", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("login_before_url", webView.getUrl().replaceAll("center.html#",
                                "center.html"));
                        edit.commit();
                    }

                    showMainActivity();
                    return true;
                }else if(url.contains("logout.html")){
                    currentUrl = Urls.LOGOUT_URL;
                    jsHandler.sendEmptyMessage(0);
                    clearLoginState();
                    showMainActivity();
                    return true;
                }

                if(url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                if(url.startsWith("weixin")){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }


                Map<String,String> headers = new HashMap<String, String>();

                if(url.contains("https://wx.tenpay.com")){
                    headers.put("Referer", "https://m.shop.example");
                }else{
                    headers.put("Referer", view.getUrl());
                }
                if(url.startsWith(Urls.SERVER + "/")){
                    headers.put("token", token);
                }
                headers.put("versionNme", appVersionName);
                headers.put("versionCode", "" + versionCode);
                view.loadUrl(url,headers);
                return true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String
                    failingUrl){
                super.onReceivedError(view, errorCode, description, failingUrl);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    return;
                }
                if(!"file:///android_asset/error.html".equals(view.getUrl())){
                    ((NimApplication)getApplicationContext()).setHistoryUrl(view.getUrl());
                }
                view.loadUrl("file:///android_asset/error.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError
                    error){
                super.onReceivedError(view, request, error);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    request.isForMainFrame();
                }
                if(!"file:///android_asset/error.html".equals(view.getUrl())){
                    ((NimApplication)getApplicationContext()).setHistoryUrl(view.getUrl());
                }
                view.loadUrl("file:///android_asset/error.html");
            }
        });

        // This is the client that stays installed. Its onReceivedError acts only on main-frame
        // failures on API 23 and up. It saves the failing page URL to the application unless
        // already on the error page, then shows the bundled error page. Pull-to-refresh and
        // refreshPage reload that saved URL.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError
                    error){
                super.onReceivedError(view, request, error);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if(!"file:///android_asset/error.html".equals(view.getUrl())){
                        ((NimApplication)getApplicationContext()).setHistoryUrl(view.getUrl());
                    }
                    view.loadUrl("file:///android_asset/error.html");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The framework's default request-based overload forwards to this method, so it
                // sees navigations on every API level. Returning true means this method handled
                // the URL itself, either by starting another activity or by loading it again with
                // extra headers.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // Pages whose URL has index.html, outside the excluded host, get an immersive
                    // status bar; others get a solid rgb(20,180,140) bar. onProgressChanged
                    // repeats this once the page finishes.
                    if(url.contains("index.html") && !url.contains("3gimg.qq.com")){
                        StatusBarUtil.setImmersive(WebViewActivity.this, true);
                    } else {
                        StatusBarUtil.setColor(WebViewActivity.this, Color.rgb(20, 180, 140));
                    }
                }
                // Phone links open the dialer with the number filled in, and the WebView does not
                // load them.
                if(url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                if(!NetworkUtil.isConnected(getApplicationContext())){
                    view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    }else{
                        view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                }
                // A link to clearCache.html is never loaded. Instead it clears the WebView cache,
                // including files on disk.
                if(url.contains("clearCache.html")){
                    webView.clearCache(true);
                    return true;
                }

                try{
                    // Any scheme other than http or https goes to another app through ACTION_VIEW.
                    // If no app accepts it, startActivity throws, and returning false hands the
                    // URL back to the WebView.
                    if(url.startsWith("https:") || url.startsWith("http:")){

                    }else{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }catch(Exception e){
                    return false;
                }

                // Remembers the page the user was on before login; loginWithCode returns there
                // after a successful login.
                if(url.contains("login.jsp")){
                    prefs = getSharedPreferences("wxlog",Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("login_before_url",webView.getUrl());
                    edit.commit();
                }

                // Login is done natively. The current center page becomes the return page, with a
                // trailing "center.html#" cut to "center.html", and MainActivity opens instead of
                // the link.
                if(url.contains("loginreq.html")){

                    if(webView.getUrl().contains("center.html")){
                        prefs = getSharedPreferences("wxlog",Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("login_before_url",webView.getUrl().replaceAll("center.html#",
                                "center.html"));
                        edit.commit();
                    }

                    showMainActivity();
                    return true;
                }else if(url.contains("logout.html")){
                    // Loads the server logout URL through jsHandler, wipes cookies and stored
                    // tokens, then opens MainActivity.
                    currentUrl = Urls.LOGOUT_URL;
                    jsHandler.sendEmptyMessage(0);
                    clearLoginState();
                    showMainActivity();
                    return true;
                }

                if(url.startsWith("weixin")){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Payment pages on the payment host get a fixed Referer, and others get the
                // current page. The token header is only added when the URL starts with
                // Urls.SERVER plus "/", so other hosts never receive it.
                Map<String,String> headers = new HashMap<String, String>();

                if(url.contains("https://wx.tenpay.com")){
                    headers.put("Referer", "https://m.shop.example");
                }else{
                    headers.put("Referer", view.getUrl());
                }

                if(url.startsWith(Urls.SERVER + "/")){
                    headers.put("token", token);
                }
                headers.put("versionNme", appVersionName);
                headers.put("versionCode", "" + versionCode);
                view.loadUrl(url,headers);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress){
                // At 100 the bar resets to 0 and the status bar is set for the finished page. The
                // swipe spinner stops after 500 ms, with one RefreshNotifier signal for a user
                // refresh. The layer type is then set to none through one of the one-shot methods.
                progressBar.setProgress(newProgress);
                if(newProgress == 100){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        if(view.getUrl().contains("index.html")&&!view.getUrl().contains("3gimg.qq.com")){
                            StatusBarUtil.setImmersive(WebViewActivity.this, true);
                        }else{
                            StatusBarUtil.setColor(WebViewActivity.this, Color.rgb(20, 180, 140));
                        }
                    }
                    progressBar.setProgress(0);

                    if(refreshLayout != null){
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run(){
                                refreshLayout.setRefreshing(false);

                                if(refreshing){
                                    refreshing = false;
                                    RefreshNotifier.signal(1);
                                }
                            }
                        }, 500);
                    }

                    if(view.getUrl().equals(Urls.HOME_URL) || view.getUrl().equals(Urls
                            .START_URL)){
                        resetLayerTypeIfNeeded();
                    }else{
                        resetLayerType();
                    }

                }else{
                    super.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams){
                uploadMessageAboveL = filePathCallback;
                openImageChooser();
                return true;
            }

            public final void openImageChooser(){
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                WebViewActivity.this.startActivityForResult(Intent.createChooser(intent,
                        "Image Chooser"), 10000);
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback){
                // Resets pan and zoom, allows zoom up to 100x with a 2x double tap, and keeps
                // rotation off. The page's view then fills the container in landscape with the
                // status bar hidden.
                fullscreenContainer.getController().resetState();
                com.alexvasilkov.gestures.Settings settings = fullscreenContainer.getController().getSettings();

                settings.setMaxZoom(100f);
                settings.setDoubleTapZoom(2f);
                settings.setPanEnabled(true);
                settings.setZoomEnabled(true);
                settings.setDoubleTapEnabled(true);
                settings.setRotationEnabled(false);
                settings.setRestrictRotation(false);
                settings.setOverscrollDistance(0f, 0f);
                settings.setOverzoomFactor(2f);
                settings.setFillViewport(false);
                settings.setGravity(Gravity.CENTER);

                customView = view;
                fullscreenContainer.setVisibility(View.VISIBLE);
                fullscreenContainer.addView(customView);
                fullscreenContainer.bringToFront();
                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // 隐藏状态栏
                WebViewActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onHideCustomView(){

                // Reverses onShowCustomView: removes the view, resets zoom and returns to
                // portrait. It then calls the page's resetWindow() through jsHandler.
                if(customView == null){
                    return;
                }

                fullscreenContainer.removeView(customView);
                fullscreenContainer.setVisibility(View.GONE);
                fullscreenContainer.getController().resetState();
                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // 显示状态栏
                WebViewActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                currentUrl = "javascript:resetWindow()";
                jsHandler.sendEmptyMessage(66677788);

            }
        });
    }



    public final void resetLayerType() {
        // One-shot: the first call switches the WebView to LAYER_TYPE_NONE and later calls do
        // nothing. The layer set in setupWebView lasts until the first finished load or the 5 s
        // home-page check.
        if (layerTypeReset) return;
        webView.setLayerType(WebView.LAYER_TYPE_NONE, null);
        layerTypeReset = true;
    }

    public final void resetLayerTypeIfNeeded() {
        // Same effect as resetLayerType and uses the same flag, so whichever runs first turns both
        // into no-ops.
        if (layerTypeReset) return;
        webView.setLayerType(WebView.LAYER_TYPE_NONE, null);
        layerTypeReset = true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void parseChooserResult(int requestCode, int resultCode, Intent intent){

        // Builds the Uri array for the file chooser. On RESULT_OK the ClipData items are used, but
        // a non-null data string replaces them with a single Uri; picking two images reported only
        // as ClipData gives two Uris. On cancel it passes null, meaning no file was chosen. The
        // callback is cleared so it is answered only once.
        if(requestCode != 10000 || uploadMessageAboveL == null){
            return;
        }

        Uri[] results = null;

        if(resultCode == Activity.RESULT_OK){
            if(intent != null){
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if(clipData != null){
                    results = new Uri[clipData.getItemCount()];
                    for(int i = 0; i < clipData.getItemCount(); i++){
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if(dataString != null){
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    public Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Runs on the main thread with the raw response that checkUpdate forwarded, so the
            // dialog is built there.
            String resp = msg.getData().getString("respstr");
            JsonObject map = (JsonObject) new JsonParser().parse(resp);
            showUpdateDialog(map);
        }
    };

    @android.webkit.JavascriptInterface
    public void shareWx(String imgUrl, String wechatType, int wd, int hd){
        // wd and hd become the thumbnail size. Type "0", "1" or "2" picks chat, timeline or
        // favorites, and any other value keeps the previous shareScene.
        shareImageWidth = wd;
        shareImageHeight = hd;
        if("0".equals(wechatType)){
            shareScene = SendMessageToWX.Req.WXSceneSession;
        }else if("1".equals(wechatType)){
            shareScene = SendMessageToWX.Req.WXSceneTimeline;
        }else if("2".equals(wechatType)){
            shareScene = SendMessageToWX.Req.WXSceneFavorite;
        }
        // The image is fetched on a new thread and handed to bitmapHandler, which shares it on the
        // main thread. Download errors are only printed.
        new Thread(new Runnable(){
            @Override
            public void run(){
                try{
                    URL bitmapUrl = new URL(imgUrl);
                    InputStream is = bitmapUrl.openStream();

                    Bitmap bitmap = BitmapFactory.decodeStream(is);

                    is.close();

                    Bundle d = new Bundle();
                    d.putParcelable("bitmap", bitmap);
                    Message message = new Message();
                    message.setData(d);
                    bitmapHandler.sendMessage(message);
                }catch(MalformedURLException e){
                    e.printStackTrace();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public Handler bitmapHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Unpacks the bitmap that a download thread put in the bundle and shares it as an
            // image.
            Bitmap bmp = msg.getData().getParcelable("bitmap");
            shareImage(bmp);
        }
    };

    /**
     * Set by shareWxWebpage and read by shareWebpage when the thumbnail arrives. shareScene is
     * also used by the image shares.
     */
    public String shareUrl = "";
    public String shareTitle = "";
    public String shareDesc = "";
    public int shareScene =0;

    public Handler shareWebHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Runs on the main thread once the thumbnail for a web page share has downloaded.
            Bitmap bmp = msg.getData().getParcelable("bitmap");
            shareWebpage(bmp);
        }
    };

    @android.webkit.JavascriptInterface
    public void shareWxWebpage(String url, String type, String imgUrl, String title, String
            desc){

        // Stores the link, title and description for shareWebpage, then downloads imgUrl as the
        // thumbnail on a new thread.
        if("0".equals(type)){
            shareScene = SendMessageToWX.Req.WXSceneSession;
        }else if("1".equals(type)){
            shareScene = SendMessageToWX.Req.WXSceneTimeline;
        }else if("2".equals(type)){
            shareScene = SendMessageToWX.Req.WXSceneFavorite;
        }

        shareUrl = url;
        shareTitle = title;
        shareDesc = desc;
        new Thread(new Runnable(){
            @Override
            public void run(){
                try{
                    URL bitmapUrl = new URL(imgUrl);
                    InputStream is = bitmapUrl.openStream();

                    Bitmap bitmap = BitmapFactory.decodeStream(is);

                    is.close();

                    Bundle d = new Bundle();
                    d.putParcelable("bitmap", bitmap);
                    Message message = new Message();
                    message.setData(d);
                    shareWebHandler.sendMessage(message);
                }catch(MalformedURLException e){
                    e.printStackTrace();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @android.webkit.JavascriptInterface
    public void stopScreen(){
        // Window flags must change on the main thread. FLAG_SECURE blocks screenshots and insecure
        // displays, and nothing in this class clears it again.
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void refreshPage(){
        // Reloads the page that onReceivedError saved, using message code 1110, which jsHandler
        // does not filter.
        currentUrl = ((NimApplication) getApplicationContext()).getHistoryUrl();
        jsHandler.sendEmptyMessage(1110);
    }

    @android.webkit.JavascriptInterface
    public void getImei(){
        // The permission result comes back under 123456789 to onPermissionsGranted or
        // showPermissionRationale. With permission already granted, the IMEI is read at once.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            //动态申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 123456789);
        }else{
            //直接获取IMEI
            readImeiAndNotify();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionUtil together with this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @android.webkit.JavascriptInterface
    public void openscanurl(String url){
        // Opens whatever URL the page passes, through any app that accepts ACTION_VIEW.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void scanCode(){
        // Asks for the camera under request code 95 when needed, otherwise opens the scanner.
        if(!PermissionUtil.hasPermissions(this, cameraPermissions)){
            PermissionUtil.requestPermissions(this, 95, cameraPermissions);
        }else{
            startScan();
        }
    }


    @android.webkit.JavascriptInterface
    public void exitApp(){
        // Sends the task to the background instead of finishing, so the activity and its page stay
        // alive.
        moveTaskToBack(true);
    }

    public final void showUpdateDialog(JsonObject map){

        // Every field read here must be present in the JSON, since a missing one makes get return
        // null. A "#" in the description becomes a line break, so "Fix A#Fix B" shows as two
        // lines.
        String content = map.get("apkDescription").getAsString().replace("#", "\n");
        String file_name = map.get("apkName").getAsString();
        String file_size = map.get("apkSize").getAsString();
        String file_url = map.get("apkUrl").getAsString();
        int version_code = map.get("apkVersionCode").getAsInt();
        newVersion = "" + version_code;
        String version_name = map.get("apkVersionName").getAsString();
        String isUp = map.get("forcedUpgrade").getAsString();
        boolean isForced = false;
        // Only forcedUpgrade "1" sets isForced; any other value leaves it false.
        if("1".equals(isUp)){
            isForced = true;
        }
        d.b.a.b.a updateBuilder = new d.b.a.b.a();
        updateBuilder.r(true);
        updateBuilder.u(true);
        updateBuilder.q(R.drawable.ic_app);
        updateBuilder.o(Color.rgb(20, 180, 140));
        updateBuilder.p(Color.WHITE);
        updateBuilder.x(true);
        updateBuilder.w(true);
        updateBuilder.s(isForced);
        updateBuilder.n(WebViewActivity.this);
        updateBuilder.v(WebViewActivity.this);

        updateHelper = d.b.a.e.a.n(this);
        updateHelper.s(file_name);
        updateHelper.u(file_url);
        updateHelper.A(R.mipmap.ic_launcher_round);
        updateHelper.z(true);
        updateHelper.y(updateBuilder);
        updateHelper.v(version_code);
        updateHelper.w(version_name);
        updateHelper.t(file_size);
        updateHelper.x(getPackageName());
        updateHelper.r(content);
        updateHelper.d();
    }


    @Override
    public void start(){

    }

    @Override
    public void i(int max, int progress){
        // Forwards max and progress through progressHandler, so the dialog is only touched on the
        // main thread.
        Message message = new Message();
        message.arg1 = max;
        message.arg2 = progress;
        progressHandler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    public Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Divides both values by 1000 before showing them, so 5,242,880 and 1,048,576 become
            // 5242 and 1048, and integer division drops the remainder.
            showDownloadProgress(msg.arg1 / 1000, msg.arg2 / 1000);
        }
    };

    public final void showDownloadProgress(int max, int progress){
        // Reuses one ProgressDialog across updates and applies its settings and listeners again
        // each time. The button and the cancel path both call a() on updateHelper before
        // dismissing.
        if(progressDialog == null && updateHelper != null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(max);
        progressDialog.setProgress(progress);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int which){
                if(updateHelper != null){
                    updateHelper.a();
                    progressDialog.dismiss();
                }
            }
        });
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialogInterface){
                if(updateHelper != null){
                    updateHelper.a();
                    progressDialog.dismiss();
                }
            }
        });
        progressDialog.show();
    }

    @Override
    public void c(int a){
        // Saves the offered version under "ifnew", which checkUpdate compares against before
        // offering an update.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("ifnew",""+newVersion);
        edit.commit();

    }

    @Override
    public void f(File file){
        progressDialog.dismiss();
    }

    @Override
    public void a(Exception e){
        // Dismisses the dialog if one was shown, then shows a toast asking the user to retry.
        if(progressDialog!= null){
            progressDialog.dismiss();
        }
        Toast.makeText(getApplicationContext(), "更新异常，请重试 ！",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void cancel(){
        if(progressDialog!= null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Sorted by request code. 10000 answers the file chooser. Any other code first answers a
        // pending chooser callback with null, then 77889900 retries saving, 2809 retries scanning,
        // 87654321 reads the IMEI and scanRequestCode returns scan text. Any other code, such as
        // 1809 from the settings screens, falls through to the location checks.
        if(requestCode==10000){
            if(null == uploadMessage && null == uploadMessageAboveL){
                return;
            }
            Uri result = null;
            if(data != null && resultCode == Activity.RESULT_OK){
                result = data.getData();
            }
            if(uploadMessageAboveL != null){
                parseChooserResult(requestCode, resultCode, data);
            }else if(uploadMessage != null){
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
            return;
        }else{
            if(uploadMessage != null){
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }else if(uploadMessageAboveL != null){
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
        //保存文件权限返回值
        if(requestCode == 77889900){
            if(!PermissionUtil.hasPermissions(this, storagePermissions)){
                Toast.makeText(getApplicationContext(), "授权失败 ！", Toast.LENGTH_LONG).show();
            }else{
                new SaveImageTask().execute();
            }
            return;
        }

        if(requestCode == 2809){
            if(!PermissionUtil.hasPermissions(this, cameraPermissions)){
                Toast.makeText(getApplicationContext(), "授权失败 ！", Toast.LENGTH_LONG).show();
            }else{
                startScan();
            }
            return;
        }

        if(requestCode == 2809){
            if(!PermissionUtil.hasPermissions(this, cameraPermissions)){
                Toast.makeText(getApplicationContext(), "授权失败 ！", Toast.LENGTH_LONG).show();
            }else{
                startScan();
            }
            return;
        }

        if(requestCode == 87654321){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                Toast.makeText(getApplicationContext(), "授权失败 ！", Toast.LENGTH_LONG).show();
            }else{
                readImeiAndNotify();
            }
            return;
        }

        if(requestCode==scanRequestCode){
            if(resultCode == RESULT_OK){
                if(data!=null){
                    // 扫码内容按JS字符串转义后再传入页面
                    currentUrl =  "javascript:scanCodeCallBlack("
                            + JSONObject.quote(data.getStringExtra("codedContent")) + ")";
                    // For scanned text ab"c the call becomes scanCodeCallBlack("ab\"c"). It is
                    // loaded directly rather than through jsHandler, so no headers are added.
                    webView.loadUrl(currentUrl );
                }
            }
            return;
        }


        // Returning from location settings with GPS still off closes the page's layer and stops
        // here.
        if(locationManager!=null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            Toast.makeText(getApplicationContext(), "打开gps失败 ！", Toast.LENGTH_LONG).show();
            currentUrl = "javascript:layer.closeAll()";
            jsHandler.sendEmptyMessage(1132);
            return;
        }

        // Without location permission, the page's layer is closed. With it, locationState records
        // whether location was started from the home page and updates begin; an empty page URL
        // only sets "1" and returns.
        if(!PermissionUtil.hasPermissions(this, locationPermissions)){
            Toast.makeText(getApplicationContext(), "授权失败 ！", Toast.LENGTH_LONG).show();
            currentUrl = "javascript:layer.closeAll()";
            jsHandler.sendEmptyMessage(89);

        }else{
            if(TextUtils.isEmpty(webView.getUrl())){
                locationState = "1";
                return;
            }
            if(webView.getUrl().equals(Urls.HOME_URL)){
                locationState = "0";
            }else{
                locationState = "1";
            }
            startLocationUpdates();
        }

    }



    /**
     * Posts the current version code. The reply is ignored when it is empty, is "null", matches
     * the current version, or matches the version c() stored under "ifnew". Otherwise the raw
     * response goes to updateHandler.
     */
    public final void checkUpdate(){
        Map<String,String> params = new HashMap<>();
        params.put("ApkVersionCode",""+versionCode);
        Gson gson = new Gson();
        HttpUtil.post(Urls.UPDATE_URL,gson.toJson(params),new Callback(){

            @Override
            public void onFailure(Call call, IOException e){

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException{
                String resp = response.body().string();
                if("null".equals(resp)||TextUtils.isEmpty(resp)){
                    return ;
                }
                JsonObject map = (JsonObject) new JsonParser().parse(resp);
                int newVersionCode =  map.get("apkVersionCode").getAsInt();
                if(versionCode == newVersionCode){
                    return;
                }

                prefs = getSharedPreferences("wxlog",Context.MODE_PRIVATE);
                String ifnew = prefs.getString("ifnew","0");
                if((""+newVersionCode).equals(ifnew)){
                    return ;
                }

                Bundle d = new Bundle();
                d.putString("respstr", resp);
                Message message = new Message();
                message.setData(d);
                updateHandler.sendMessage(message);
            }
        });
    }

    public LocationListener locationListener = new LocationListener(){
        @Override
        public void onLocationChanged(Location location){
            // After the first fix, every later one is ignored until reposition clears
            // locationDone.
            if(locationDone){
                return;
            }
            Address address = LocationUtil.getAddress(getApplicationContext(),location.getLatitude(),location.getLongitude());
            if(location != null){
                // Removes the listener from all providers and drops the manager, so
                // startLocationUpdates fetches a new one next time.
                locationDone = true;

                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                    locationManager = null;
                }

                // 街道
                String streetString;
                // 区县
                String districtString = "";
                // 城市
                String cityString;
                if (address != null) {
                    streetString = address.getAddressLine(0);
                    cityString = address.getLocality();
                    districtString = address.getSubLocality();
                } else {
                    streetString = "";
                    cityString = "";
                }

                // When the sub-locality is empty, the locality moves into the district slot and
                // the sub-admin area becomes the city.
                if (address != null && TextUtils.isEmpty(districtString)) {
                    districtString = address.getLocality();
                    cityString = address.getSubAdminArea();
                }

                // Longitude and latitude go in as numbers inside single quotes. Address parts pass
                // through String.valueOf, so a null part becomes the text "null" before
                // JSONObject.quote escapes it. Code 110 lets jsHandler drop the call under the
                // locationState rule.
                currentUrl = "javascript:positionCity('" + location.getLongitude() + "','"
                        + location.getLatitude() + "'," + JSONObject.quote(String.valueOf(streetString)) + ","
                        + JSONObject.quote(String.valueOf(districtString)) + ","
                        + JSONObject.quote(String.valueOf(cityString)) + ",'yes')";

                jsHandler.sendEmptyMessage(110);

            }

        }

        @Override
        public void onProviderEnabled(String provider) {
            // A provider coming back on registers the listener again.
            startLocationUpdates();
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }



    };

    @android.webkit.JavascriptInterface
    public void reposition(){

        // Missing permission is requested under code 12. Otherwise locationDone is cleared and
        // locationState set to "1", so the next fix is delivered whatever page is showing.
        if(!PermissionUtil.hasPermissions(this, locationPermissions)){
            PermissionUtil.requestPermissions(this, 12, locationPermissions);
        }else{
            Toast.makeText(getApplicationContext(), "开始发起定位", Toast.LENGTH_SHORT).show();
            locationState = "1";
            locationDone = false;
            startLocationUpdates();
        }
    }
    /**
     * Downloads currentImageUrl into the external Download folder as <millis><extension> and asks
     * the media scanner to index it. The returned text, success or failure, is shown as a toast on
     * the main thread.
     */
    public  class SaveImageTask extends AsyncTask<String,Void,String>{

        @Override
        public String doInBackground(String... strings) {
            try {
                // 创建目录文件
                String downloadDir = Environment.getExternalStorageDirectory().toString() + "/Download";
                File directory = new File(downloadDir);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // 创建文件
                String imagePath = Uri.parse(currentImageUrl).getPath();
                // The extension is kept only if the last "." comes after the last "/".
                // "/a/b/pic.jpg" gives ".jpg", while "/a.b/pic" gives no extension.
                int index = imagePath.lastIndexOf(".");
                String mHouzhui = index > imagePath.lastIndexOf("/") ? imagePath.substring(index) : "";
                String dowloadUrl = Environment.getExternalStorageDirectory().toString() + "/Download/" + new
                        Date().getTime()+mHouzhui;
                File file = new File(dowloadUrl);
                // 连接
                URL url = new URL(currentImageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(20000);
                InputStream inputStream = null;
                // The input stream is opened only for HTTP 200.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                }
                byte[] buffer = new byte[1024*4];
                int len = 0;
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                } finally {
                    fos.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    connection.disconnect();
                }
                String savePath = "图片已保存至：" + file.getAbsolutePath();
                // 通知媒体库扫描新文件
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                WebViewActivity.this.sendBroadcast(mediaScanIntent);
                return savePath;

            }catch (Exception e) {

                // Failure text containing "Permission" triggers a storage request under 77889900,
                // and a grant runs this task again.
                String log = "保存失败！" + e.getLocalizedMessage();
                if (log.contains("Permission")) {
                    PermissionUtil.requestPermissions(WebViewActivity.this,77889900,storagePermissions);
                }

                return log;
            }

        }

        @Override
        public void onPostExecute(String result) {
            Toast.makeText(appContext, result, Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onClick(View view) {
    }


    @SuppressLint("MissingPermission")
    public void showPermissionRationale(int requestCode, List<String> perms) {
        // Called with a request code and the denied permissions. Permanently denied storage, phone
        // and camera requests show their settings dialogs, and any other code gets the location
        // dialog.
        if(PermissionUtil.somePermissionPermanentlyDenied(this, perms)){
            if(requestCode == 77889900){
                showStoragePermissionDialog();
                return;
            }
            if(requestCode == 123456789){
                showPhonePermissionDialog();
                return;
            }
            if(requestCode == 95){
                showCameraPermissionDialog();
                return;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("定位后可找到距离您最近的市场哦,请授权或切换城市");
            dialog.setPositiveButton("去授权", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i){
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                    WebViewActivity.this.startActivity(intent);
                    dialogInterface.dismiss();
                    // The settings screen is also started under 1809, whose result reaches the
                    // location checks at the end of onActivityResult.
                    startActivityForResult(intent, 1809);

                }
            });
            dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int i){
                    // Closing the dialog closes the page's layer through code 110, with
                    // locationState set by whether the page is home.
                    if(TextUtils.isEmpty(webView.getUrl()))
                        return;
                    currentUrl = "javascript:layer.closeAll()";
                    if(webView.getUrl().equals(Urls.HOME_URL)){
                        locationState = "0";
                    }else{
                        locationState = "1";
                    }
                    jsHandler.sendEmptyMessage(110);
                    dialogInterface.dismiss();
                }
            });
            dialog.show();

        }else{
            // Not permanently denied: the scan request stops quietly, the city-select page only
            // closes its layer, and other codes ask again with a reason.
            if(requestCode == 95){
                return;
            }
            if(webView.getUrl().contains("city-select.jsp")){
                currentUrl = "javascript:layer.closeAll()";
                jsHandler.sendEmptyMessage(67);
                return;
            }

            // errorCount counts every denial that reaches this point and is not reset anywhere in
            // this class. The storage request is asked again only while it is 1: the first denial
            // makes it 1 and asks again, and the second makes it 2 and stops.
            errorCount++;
            if(requestCode == 77889900){
                if(errorCount> 1){
                    return;
                }
                PermissionUtil.requestPermissionsWithRationale(requestCode, this, storagePermissions,"授权存储卡读写权限才能保存图片哦(*＾-＾*)");
            }else if(requestCode == 123456789){
                PermissionUtil.requestPermissionsWithRationale(requestCode, this, phonePermissions,"获取到您的设备ID才能参与平台优惠活动哦，不要再拒绝了好不好(*＾-＾*)");
            }else{
                PermissionUtil.requestPermissionsWithRationale(requestCode, this, locationPermissions,"定位后可以精准找到附近的市场哦，不要再拒绝了好不好(*＾-＾*)");
            }
        }
    }

    public final void showStoragePermissionDialog(){
        // Opens the app's settings page. Coming back reaches onActivityResult under 77889900,
        // which checks storage access again and saves the image if granted.
        new AlertDialog.Builder(this).setMessage("授权存储卡读写权限才能保存图片哦(*＾-＾*)")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i){
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        WebViewActivity.this.startActivity(intent);
                        dialogInterface.dismiss();
                        startActivityForResult(intent, 77889900);

                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i){
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    public final void showCameraPermissionDialog(){
        // Coming back from settings reaches onActivityResult under 2809, which checks the camera
        // again and opens the scanner if granted.
        new AlertDialog.Builder(this).setMessage("扫码需调用摄像头，请授权！")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i){
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        WebViewActivity.this.startActivity(intent);
                        dialogInterface.dismiss();
                        startActivityForResult(intent, 2809);

                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i){
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    public final void showPhonePermissionDialog(){
        // Coming back from settings reaches onActivityResult under 87654321, which checks phone
        // state access and reads the IMEI if granted.
        new AlertDialog.Builder(this).setMessage("参与优惠活动需获取您的设备ID，请授权！")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i){
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                        WebViewActivity.this.startActivity(intent);
                        dialogInterface.dismiss();
                        startActivityForResult(intent, 87654321);

                    }
                }).setNegativeButton("关闭", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i){
                dialogInterface.dismiss();
            }
        }).show();
    }

    public void onPermissionsGranted(int requestCode, List<String> perms, boolean allPerGranted) {
        // 77889900 saves the image, 123456789 reads the IMEI, and 95 scans only when all
        // permissions were granted. Any other code tells the page position() and, when everything
        // was granted, restarts location through reposition, with city-select pages marked "1".
        if (requestCode == 77889900) {
            new SaveImageTask().execute();
            return;
        }
        if (requestCode == 123456789){
            readImeiAndNotify();
            return;
        }

        if (requestCode == 95) {
            if (allPerGranted) {
                startScan();
            }
            return;
        }
        webView.loadUrl("javascript:position()");
        if(allPerGranted) {
            if(webView.getUrl().contains("city-select.jsp")){
                locationState = "1";
            }
            reposition();
        }

    }


    /**
     * Handles two app broadcasts registered in onStart. Both actions are checked on every
     * delivery, each on its own.
     */
    public class LocationReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("location.reportsucc")) {
                // Clears the login, then shows a dialog that cannot be dismissed. Its button opens
                // MainActivity in a new task and finishes this activity.
                clearLoginState();
                String title = intent.getStringExtra("title");
                String text = intent.getStringExtra("text");


                new AlertDialog.Builder(WebViewActivity.this).setTitle(title)
                        .setMessage(text).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent mainIntent = new Intent(WebViewActivity.this,
                                        MainActivity.class);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mainIntent);
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create().show();

            }

            if(action.equals("location.wx_pay_ret")){
                String errCode = intent.getStringExtra("errCode");
                //去查询支付状况
                if ("0".equals(errCode)) {
                    // errCode "0" loads the payment result page with retcode=0, "-1" only shows a
                    // toast, and "-2" shows a toast and loads the result page with retcode=-2.
                    currentUrl = Urls.PAY_RESULT_URL + "?retcode=" + errCode;
                    jsHandler.sendEmptyMessage(0);

                } else if ("-1".equals(errCode)) {
                    Toast.makeText(getApplicationContext(), "支付失败!", Toast.LENGTH_SHORT).show();

                } else if ("-2".equals(errCode)) {
                    Toast.makeText(getApplicationContext(), "取消支付!", Toast.LENGTH_SHORT).show();
                    currentUrl = Urls.PAY_RESULT_URL + "?retcode=" + errCode;
                    jsHandler.sendEmptyMessage(0);

                }
            }
        }

    }

    @Override
    public void onNewIntent(Intent data) {
        // Makes getIntent return the new intent, so onStart and onResume act on its extras and
        // data.
        super.onNewIntent(data);
        //接收新的intent
        setIntent(data);
    }

    @Override
    public void onResume() {
        Intent apIt= getIntent();
        Uri it = apIt.getData();

        // With a stored token, a shortcut URI loads its target page; the token is converted again
        // each time.
        if(!TextUtils.isEmpty(prefs.getString("token",""))){
            TokenConverter dUtil = new TokenConverter();
            token = dUtil.convert(prefs.getString("token",""));
            if(it!=null&&it.toString().startsWith("shortcut>")){
                currentUrl = it.toString().split(">")[1];
                adImageView.setVisibility(View.GONE);
                jsHandler.sendEmptyMessage(0);

            }
        }

        String wx_applet_black = apIt.getStringExtra("wx_applet_black");

        // The "wx_applet_black" extra set to "yes" clears the "ifabcpay" flag and calls the page's
        // wx_applet_pay_suc().
        if(!TextUtils.isEmpty(wx_applet_black)&& TextUtils.equals("yes", wx_applet_black)){
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("ifabcpay","no");
            edit.commit();
            currentUrl ="javascript:wx_applet_pay_suc()";
            jsHandler.sendEmptyMessage(66784);
            super.onResume();
            return;
        }


        prefs = getSharedPreferences("wxlog",Context.MODE_PRIVATE);
        String ifabcpay = prefs.getString("ifabcpay", "no");
        // Otherwise the "ifabcpay" flag set by abcpay or abcAppletPayJump triggers the same
        // callback once, then goes back to "no".
        if(TextUtils.equals("yes",ifabcpay)){
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("ifabcpay","no");
            edit.commit();
            currentUrl ="javascript:wx_applet_pay_suc()";
            jsHandler.sendEmptyMessage(66784);
            super.onResume();
            return;
        }

        super.onResume();
    }


    @Override
    public void onStart(){

        // Checks run in order and most return early: the IM exit flag, payment result extras, a
        // deep link whose scheme is the host name, and a WeChat auth code. The receivers are
        // registered last, only once.
        Intent intents = getIntent();
        String scheme = intents.getScheme();
        Uri uri = intents.getData();
        prefs = getSharedPreferences("wxlog",Context.MODE_PRIVATE);
        String exitIm = prefs.getString("exitIm","");
        String nowPageUrl = prefs.getString("nowPageUrl","");
        // The flag is cleared first so the reload happens once, and only when the WebView is on a
        // different page.
        if(!TextUtils.isEmpty(exitIm)){
            Log.i("WebViewActivity", "退出im事件触发........加载:"+nowPageUrl);
            SharedPreferences.Editor edit = getSharedPreferences("wxlog",Context.MODE_PRIVATE).edit();
            edit.putString("exitIm","");
            edit.commit();
            if(!nowPageUrl.equals(webView.getUrl())){
                webView.loadUrl(nowPageUrl);
            }
            super.onStart();
            return;
        }
        String wx_pay_errCode = intents.getStringExtra("wx_pay_errCode");
        if ("0".equals(wx_pay_errCode)) {
            currentUrl = Urls.PAY_RESULT_URL +"?retcode=" + wx_pay_errCode;
            webView.loadUrl(currentUrl);
            super.onStart();
            return;
        }
        if ("-1".equals(wx_pay_errCode)) {
            Toast.makeText(getApplicationContext(), "支付失败!", Toast.LENGTH_SHORT).show();
            super.onStart();
            return;
        }
        if ("-2".equals(wx_pay_errCode)) {
            Toast.makeText(getApplicationContext(), "取消支付!", Toast.LENGTH_SHORT).show();
            currentUrl = Urls.PAY_RESULT_URL +"?retcode=" + wx_pay_errCode;
            webView.loadUrl(currentUrl);
            super.onStart();
            return;
        }
        if("m.shop.example".equals(scheme)){
            if(!TextUtils.isEmpty(uri+"")&&uri.toString().contains("imMsgLinkUrl")){
                String linkUrl = "https://"+((uri+"").replaceAll("://app-mall","/app-mall"));
                if(isUrlOnHost(linkUrl, scheme)){
                    currentUrl = linkUrl;
                    // Adds the current time as the "r" parameter, and the result is also saved
                    // under "weviewboxoldUrl".
                    currentUrl += "&r="+ TimeUtil.currentTimeMillis();
                    Log.i("WebViewActivity","聊天记录链接跳转,记载了.................."+currentUrl);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("weviewboxoldUrl",currentUrl);
                    edit.commit();
                    webView.loadUrl(currentUrl);
                }
            }else{
                Log.i("WebViewActivity","非聊天记录链接跳转");
                String linkUrl = "https://"+((uri+"").replaceAll("://","/"));
                if(isUrlOnHost(linkUrl, scheme)){
                    currentUrl = linkUrl;
                    jsHandler.sendEmptyMessage(0);
                }
            }
        }

        // Each code is used to log in once. loginWithCode stores the code itself as a key with the
        // value "used", so an intent delivered again with the same code is skipped.
        String wxAuthCode = intents.getStringExtra("wx_auth_code");
        prefs = getSharedPreferences("wxlog",Context.MODE_PRIVATE);
        String ifUsed = prefs.getString(wxAuthCode, "no_use");
        if(!TextUtils.isEmpty(wxAuthCode)&& TextUtils.equals("no_use",ifUsed)){

            loginWithCode(wxAuthCode,"");
            super.onStart();
            return;
        }


        if(locationReceiver != null){
            super.onStart();
            return;
        }
        locationReceiver = new LocationReceiver();


        IntentFilter filter = new IntentFilter();
        filter.addAction("location.reportsucc");
        // Both filters require senders to hold this app's ".permission.BROADCAST" permission.
        registerReceiver(locationReceiver, filter, getPackageName() + ".permission.BROADCAST", null);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("location.wx_pay_ret");
        registerReceiver(locationReceiver, filter2, getPackageName() + ".permission.BROADCAST", null);

        super.onStart();
    }

    private static boolean isUrlOnHost(String url, String host){
        return url.startsWith("https://" + host + "/");
    }

    public final void fetchAd(){
        // Request failures are ignored, so no ad is shown when the request fails.
        HttpUtil.post(Urls.AD_URL, "", new Callback(){
            @Override
            public void onResponse(Call call, Response response) throws IOException{
                String resp = response.body().string();
                Bundle d = new Bundle();
                d.putString("respstr", resp);
                Message message = new Message();
                message.setData(d);
                adHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e){

            }
        });
    }

    public Handler adHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            String resp = msg.getData().getString("respstr");
            prefs = getSharedPreferences("wxlog",Context.MODE_PRIVATE);
            // On the first run "firstInstall" changes to "1" and the ad shows at once; on later
            // runs it shows after 1000 ms.
            if(TextUtils.equals("0", prefs.getString("firstInstall", "0"))){
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("firstInstall","1");
                edit.commit();
                showAdPage(resp);
            }else{
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        showAdPage(resp);
                    }
                }, 1000);
            }
        }
    };

    public final void showAdPage(String resp){
        // Reads img_url, click_url and the countdown length from "secondes". Tapping the ad loads
        // click_url and hides the ad layer.
        JsonObject map = (JsonObject) new JsonParser().parse(resp);
        String imgUrl = map.get("img_url").getAsString();
        String clickUrl = map.get("click_url").getAsString();
        int seconds = map.get("secondes").getAsInt();
        countDownView.setSeconds(seconds);
        adImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                webView.setVisibility(View.VISIBLE);
                currentUrl = clickUrl;
                jsHandler.sendEmptyMessage(0);
                adImageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
        // The countdown starts and the WebView appears whether the image loads or fails. Returning
        // false lets Glide still set the image or error drawable.
        Glide.with(this).load(imgUrl).listener(new RequestListener<Drawable>(){
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource){
                countDownView.setVisibility(View.VISIBLE);
                countDownView.start();
                webView.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource){
                countDownView.setVisibility(View.VISIBLE);
                countDownView.start();
                webView.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(adImageView);
    }

    public final void shareImage(Bitmap bitmap){
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // createScaledBitmap may return the same bitmap when the size already matches, so the
        // original is recycled only when a new one was made.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, shareImageWidth, shareImageHeight, true);
        if(thumbBmp != bitmap){
            bitmap.recycle();
        }
        msg.thumbData = BitmapUtil.toByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = shareScene;
        wxApi.sendReq(req);
    }

    public final void shareWebpage(Bitmap bitmap){
        // Sends shareUrl, shareTitle and shareDesc as a web page card, with the downloaded bitmap
        // as its thumbnail, to shareScene.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareDesc;
        msg.thumbData = BitmapUtil.toByteArray(bitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = shareScene;
        wxApi.sendReq(req);
    }

    public final String buildTransaction(String type){
        // Returns the type followed by the current millisecond count, such as "img" then digits. A
        // null type gives the digits alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public final void createShortcuts(){
        // Needs API 25 or higher. Each shortcut opens this activity with data shaped
        // "shortcut>page-url", which onCreate and onResume take apart.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            shortcutManager = (ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE);
            ShortcutInfo orderShortcut = new ShortcutInfo.Builder(this, "dd").setShortLabel("订单")
                    .setLongLabel("我的订单").setIcon(Icon.createWithResource(this, 2131230891))
                    .setIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("shortcut>https://m.shop.example/app-mall/page/orderList.html"),
                    getApplicationContext(), WebViewActivity.class)).build();
            ShortcutInfo messageShortcut = new ShortcutInfo.Builder(this, "xx").setShortLabel("消息")
                    .setLongLabel("我的消息").setIcon(Icon.createWithResource(this, 2131231460))
                    .setIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("shortcut>https://m.shop.example/app-mall/page/newslist.html"),
                    getApplicationContext(), WebViewActivity.class)).build();
            ShortcutInfo favoriteShortcut = new ShortcutInfo.Builder(this, "sc").setShortLabel("收藏")
                    .setLongLabel("我的收藏").setIcon(Icon.createWithResource(this, 2131231413))
                    .setIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("shortcut>https://m.shop.example/app-mall/page/myattention.html"),
                    getApplicationContext(), WebViewActivity.class)).build();
            ShortcutInfo centerShortcut = new ShortcutInfo.Builder(this, "wd").setShortLabel("我的")
                    .setLongLabel("个人中心").setIcon(Icon.createWithResource(this, 2131231457))
                    .setIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("shortcut>https://m.shop.example/app-mall/page/center.html"),
                    getApplicationContext(), WebViewActivity.class)).build();
            shortcutManager.addDynamicShortcuts(Arrays.asList(new ShortcutInfo[]{orderShortcut, messageShortcut,
                    centerShortcut, favoriteShortcut}));
        }
    }

    public final void clearLoginState(){
        // Removes all cookies and resets the login keys, so the next onCreate takes the "islogin"
        // = "1" path.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("logintype","0");
        edit.putString("islogin","1");
        edit.putString("hasrequestPermissions","1");
        edit.putString("phone-token","");
        edit.putString("token","");
        edit.commit();
    }

    public final void clearLoginData(){
        // Same steps as clearLoginState. loginWithCode calls it before saving the new token.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("logintype","0");
        edit.putString("islogin","1");
        edit.putString("hasrequestPermissions","1");
        edit.putString("phone-token","");
        edit.putString("token","");
        edit.commit();
    }

    public void loginWithCode(String code, String rawToken){
        // fetchClientId may sleep for up to about a second on the calling thread before the
        // request is sent.
        clientId = fetchClientId();
        String encodedToken = new TokenConverter().convert(rawToken);
        // The sign is built by digesting code, platform and token, passing that through
        // SignHelper.encode, appending the salt, digesting again and upper-casing.
        String sign = HashUtil.digest(SignHelper.encode(HashUtil.digest(code + Urls.PLATFORM + encodedToken, "UTF-8"))
                + "YOUR_SIGN_SALT", "UTF-8").toUpperCase();
        Map<String,String> params = new HashMap<>();
        params.put("code", code);
        params.put("platform", Urls.PLATFORM);
        params.put("sign", sign);
        params.put("token", encodedToken);
        params.put("cid", clientId);
        prefs = getSharedPreferences("wxlog",Context.MODE_PRIVATE);
        params.put("imei", prefs.getString("IMEI", "0"));
        params.put("phoneInfo", Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE);
        params.put("phone", prefs.getString("phone", "0"));
        params.put("android_use_version", appVersionName);
        params.put("android_use_version_code", "" + versionCode);
        Gson gson = new Gson();
        HttpUtil.post(Urls.LOGIN_URL, gson.toJson(params), new Callback(){
            @Override
            public void onFailure(Call call, IOException e){
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        Toast.makeText(getApplicationContext(), "网络请求失败,请检查您的网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException{
                String resp = response.body().string();
                JsonObject map = (JsonObject) new JsonParser().parse(resp);
                // Server state "0" means success. The token, the "islogin" = "2" state and the
                // used-code marker are saved, shortcuts are added, and the page returns to
                // "login_before_url" or the home URL. Any other state shows a toast.
                if(TextUtils.equals("0", map.get("state").getAsString())){
                    clearLoginData();
                    prefs = getSharedPreferences("wxlog",Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("token", map.get("token").getAsString());
                    edit.putString("islogin", "2");
                    edit.putString(code, "used");
                    if(!TextUtils.isEmpty(clientId)){
                        edit.putString("cid", clientId);
                    }
                    edit.commit();
                    createShortcuts();
                    token = new TokenConverter().convert(map.get("token").getAsString());
                    // "null" is the default text meaning no return page was recorded.
                    String loginBeforeUrl = prefs.getString("login_before_url", "null");
                    if(TextUtils.equals("null", loginBeforeUrl)){
                        currentUrl = Urls.HOME_URL;
                        jsHandler.sendEmptyMessage(0);
                    }else{
                        currentUrl = loginBeforeUrl;
                        jsHandler.sendEmptyMessage(0);
                    }
                    return;
                }
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        Toast.makeText(getApplicationContext(), "服务器开小差了,请退出重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    // 个推clientid可能尚未就绪，最多重试10次
    public final String fetchClientId(){
        // Reads once, then up to 10 more times with 100 ms sleeps, so about one second at most.
        // The result is also written to the static clientId and may still be empty.
        if(TextUtils.isEmpty(clientId = pushManager.getClientid(this))){
            for(int i = 0; i < 10 && TextUtils.isEmpty(clientId = pushManager.getClientid(this)); i++){
                try{
                    Thread.sleep(100L);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
        return clientId;
    }

    public void loadBitmapAsync(String imgUrl){
        // Same download as shareWx, but without changing the size, so the thumbnail uses the last
        // width and height.
        new Thread(new Runnable(){
            @Override
            public void run(){
                try{
                    InputStream is = new URL(imgUrl).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    Bundle d = new Bundle();
                    d.putParcelable("bitmap", bitmap);
                    Message message = new Message();
                    message.setData(d);
                    bitmapHandler.sendMessage(message);
                }catch(MalformedURLException e){
                    e.printStackTrace();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public final void readImeiAndNotify(){
        // Reads slots 0 and 1. If either is non-empty, both are stored and passed to the page's
        // imei() with the version name, posted to the WebView's thread.
        String imei1 = readImei(this, 0);
        String imei2 = readImei(this, 1);
        if(!TextUtils.isEmpty(imei1) || !TextUtils.isEmpty(imei2)){
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("imei1", imei1);
            edit.putString("imei2", imei2);
            edit.commit();
            webView.post(new Runnable(){
                @Override
                public void run(){
                    webView.loadUrl("javascript:imei('" + imei1 + "','" + imei2 + "','" + appVersionName + "')");
                }
            });
        }
    }

    public final void showMainActivity(){
        // Hides the ad so it does not remain on screen behind MainActivity.
        adImageView.setVisibility(View.GONE);
        startActivity(new Intent(this, MainActivity.class));
    }

    public final void startScan(){
        Intent intent = new Intent(this, CaptureActivity.class);
        // The config object goes in the "zxingConfig" extra, and the result returns under
        // scanRequestCode.
        d.q.a.b.a config = new d.q.a.b.a();
        config.n(true);
        config.q(false);
        config.k(true);
        config.o(2131099875);
        config.l(2131099876);
        config.p(2131099875);
        config.m(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, scanRequestCode);
    }

    @SuppressLint("MissingPermission")
    public final void startLocationUpdates(){
        // Registers the listener with the GPS, network and passive providers, with no minimum time
        // or distance. If GPS is off, it still registers, shows a toast and opens location
        // settings under 1809.
        if(locationManager == null){
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0.0F, locationListener);
        }else{
            Toast.makeText(this, "请打开gps", Toast.LENGTH_SHORT).show();
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0.0F, locationListener);
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1809);
        }
    }

    /**
     * Requested under code 12 by reposition, and checked again in onActivityResult.
     */
    public String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public String[] phonePermissions    = {Manifest.permission.READ_PHONE_STATE};

    // 通过反射读取指定卡槽的IMEI
    public static String readImei(Context context, int n) {
        // Calls getImei(int) on TelephonyManager by reflection. Any failure, such as a missing
        // method or no permission, returns an empty string.
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return (String) telephonyManager.getClass().getMethod("getImei", int.class)
                    .invoke(telephonyManager, n);
        } catch (Exception e) {
            return "";
        }
    }
}
