/*
 * Tests of sharing to WeChat and of the long-press image menu's share, save and preview items.
 * launchWithWeChat replaces the activity's IWXAPI with a dynamic proxy that records every sendReq,
 * so a share can be read back as the request WeChat would get. Thumbnails and images are fetched
 * from the test server, so each check waits with waitFor until the request or toast shows up.
 * longPressImage loads a page, sets the WebView's hit test result to an image and fires a long
 * click, which opens the image menu the other steps click.
 */
package com.valdania.mall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** Shares to WeChat, and the image menu's preview and save. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTest {
    /**
     * sendReq may be called off the test thread while waitFor polls the list, hence a list that
     * tolerates concurrent reads and writes.
     */
    private final List<BaseReq> sentToWeChat = new CopyOnWriteArrayList<>();

    /** The WeChat app, present for this test: it takes what the app sends. */
    private WebViewActivity launchWithWeChat() {
        WebViewActivity activity = launch();
        activity.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sentToWeChat.add((BaseReq) args[0]);
                    }
                    // Boolean methods such as sendReq report success so the app goes on; all other
                    // methods get null.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        return activity;
    }

    private void longPressImage(String pageUrl, String imageUrl) {
        webView().loadUrl(pageUrl);
        // The app decides the long press hit an image, and which image, from the hit test result,
        // so this is set before the click.
        shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
        // the WebView engine hands a long press on to the View's long-click listener
        assertTrue(webView().new PrivateAccess().super_performLongClick());
    }

    /** A 200x200 photograph, the thumbnail's size: smooth colours with a camera's noise. */
    private String servePhoto() throws Exception {
        BufferedImage photo = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same photo on every run.
        Random noise = new Random(7);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                int grain = noise.nextInt(40);
                // Channels stay in range: red is at most 99 + 39 = 138, green at most 99 + 60 + 39
                // = 198, and blue runs from 150 - 49 = 101 up to 150 + 39 = 189, so no channel
                // spills into its neighbour.
                photo.setRGB(x, y, (x / 2 + grain) << 16 | (y / 2 + 60 + grain) << 8 | (150 - x / 4 + grain));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(photo, "png", png);
        server.serve("/photo.png", png.toByteArray());
        return server.url + "/photo.png";
    }

    @Test
    public void sharesReachWeChatInTheirSceneWithAThumbnail() throws Exception {
        WebViewActivity activity = launchWithWeChat();
        String photo = servePhoto();
        // The "1" argument selects the Moments scene, as the scene check below shows.
        activity.shareWxWebpage(server.url + "/app-mall/page/goods.html", "1", photo, "好物", "快来看");
        // The thumbnail is downloaded before the request goes out, so the test waits for it.
        waitFor(() -> sentToWeChat.size() == 1);
        SendMessageToWX.Req page = (SendMessageToWX.Req) sentToWeChat.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, page.scene);
        assertEquals(server.url + "/app-mall/page/goods.html", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        assertEquals("好物", page.message.title);
        assertTrue(page.checkArgs()); // WeChat's SDK sends no thumbnail over 64 KB

        longPressImage("https://m.shop.example/app-mall/page/fansinfo.html", photo);
        // The collect item shares the long-pressed image to WeChat Favourites as an image object.
        activity.imagePopup.getItemView(R.id.imgShareWXCollect).performClick();
        waitFor(() -> sentToWeChat.size() == 2);
        SendMessageToWX.Req image = (SendMessageToWX.Req) sentToWeChat.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, image.scene);
        assertTrue(image.message.mediaObject instanceof WXImageObject);
        assertTrue(image.checkArgs());
    }

    @Test
    public void saveWritesTheImageUnderDownload() throws Exception {
        WebViewActivity activity = launch();
        // The query is not part of the saved content: the bytes are compared with those served for
        // the plain path.
        longPressImage("https://m.shop.example/app-mall/page/goods.html", server.url + "/ad.png?save=true");
        activity.imagePopup.getItemView(R.id.imgSave).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("图片已保存至："));
        // The toast ends with the saved file's path, which is cut off after the prefix.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存至：".length()));
        assertEquals("Download", saved.getParentFile().getName());
        assertArrayEquals(new URL(server.url + "/ad.png").openStream().readAllBytes(), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void previewOpensTheImage() {
        WebViewActivity activity = launch();
        longPressImage("https://m.shop.example/app-mall/page/fansinfo.html", server.url + "/ad.png");
        activity.imagePopup.getItemView(R.id.imgPreview).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, ShowImgActivity.class), preview.getComponent());
        // The image URL travels to ShowImgActivity in the "info" extra.
        assertEquals(server.url + "/ad.png", preview.getStringExtra("info"));
    }
}
