/*
 * Each call creates a WeChat API for the app id, registers it, builds a WXMediaMessage (a web
 * page, an image or a mini program), attaches an optional thumbnail and sends it as a
 * SendMessageToWX request. Nothing here waits for or reads the outcome.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Shares to WeChat through its SDK: a web page (or an image when there is no link) to a chat or
 * to Moments, and a mini program card to a chat.
 */
public class ShareHelper {

    /**
     * scene 0 sends to a chat, 1 to Moments. imagePath, when it names a local file, becomes the
     * thumbnail; with no link the image itself is shared.
     */
    public static void shareToWeChat(Activity activity, String appId, String imagePath, String title,
                                     String description, String link, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        // The app id is registered before sendReq, so that WeChat accepts the request.
        api.registerApp(appId);
        WXMediaMessage message = new WXMediaMessage();
        if (!TextUtils.isEmpty(link)) {
            // With a link the share is a web page, and imagePath serves only as the thumbnail.
            message.mediaObject = new WXWebpageObject(link);
        } else {
            WXImageObject imageObject = new WXImageObject();
            // Without a link, imagePath is shared as the image itself and is read as a local path.
            imageObject.setImagePath(imagePath);
            message.mediaObject = imageObject;
        }
        message.title = title;
        message.description = description;
        setThumb(message, imagePath);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A prefixed millisecond stamp keeps transaction ids distinct from one call to the next.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // 1 selects Moments; 0 and any other value send to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Sends a mini program card to a chat: userName is the mini program's id, path its page,
     * webpageUrl the page older WeChat versions open instead.
     */
    public static void shareMiniProgram(Activity activity, String appId, String description, String title,
                                        String thumbImage, String path, String webpageUrl, String userName) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = webpageUrl;
        miniProgram.userName = userName;
        miniProgram.path = path;
        // Always opens the released version of the mini program.
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        WXMediaMessage message = new WXMediaMessage(miniProgram);
        message.title = title;
        message.description = description;
        setThumb(message, thumbImage);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "miniProgram" + System.currentTimeMillis();
        req.message = message;
        // Mini program cards go only to a chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /** A local image file becomes a 150x150 thumbnail; anything else leaves the message without one. */
    private static void setThumb(WXMediaMessage message, String imagePath) {
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile()) {
            return;
        }
        // decodeFile yields null for a file that is no image, which leaves the message without a
        // thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            // Scales to exactly 150 by 150, so a non-square image is stretched.
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150, true));
        }
    }
}
