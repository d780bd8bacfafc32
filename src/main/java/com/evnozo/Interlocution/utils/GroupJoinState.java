package com.evnozo.Interlocution.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat for group sharing: whether it is installed (and so whether a coupon is used by sharing
 * it to a WeChat group), and sharing images, web pages and voice cards to a chat or the timeline.
 */
public class GroupJoinState {

    static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final int THUMB_SIZE = 150;
    private static GroupJoinState instance;

    private final IWXAPI api;
    private final Context context;
    private final int scene;

    private GroupJoinState(Context context, boolean timeline) {
        this.context = context;
        this.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID, true);
        api.registerApp(WEIXIN_APP_ID);
    }

    public static synchronized GroupJoinState getInstance(Context context) {
        if (instance == null) {
            instance = new GroupJoinState(context.getApplicationContext(), false);
        }
        return instance;
    }

    /** A sharer to the WeChat timeline, or to a chat when timeline is false. */
    public static GroupJoinState create(Activity activity, boolean timeline) {
        return new GroupJoinState(activity, timeline);
    }

    public boolean isWechatInstalled() {
        return api.isWXAppInstalled();
    }

    /** A coupon is used by sharing it to a WeChat group, which needs WeChat. */
    public boolean isShareRequired() {
        return isWechatInstalled();
    }

    public boolean shareImage(String picPath, String text, String title) {
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
        if (bitmap == null) {
            return false;
        }
        return send(new WXImageObject(bitmap), title, text, bitmap, "img");
    }

    public boolean shareWebPage(String url, String picPath, String text, String title) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        return send(page, title, text, BitmapFactory.decodeFile(picPath), "webpage");
    }

    public boolean shareVoiceCard(String title, String text, String picPath, String url) {
        WXMusicObject voice = new WXMusicObject();
        voice.musicUrl = url;
        return send(voice, title, text, BitmapFactory.decodeFile(picPath), "voice");
    }

    /** Sends the message; false (with a toast) when WeChat is missing or refuses it. */
    private boolean send(WXMediaMessage.IMediaObject object, String title, String text, Bitmap picture, String kind) {
        if (!isWechatInstalled()) {
            android.widget.Toast.makeText(context, "尚未安装微信", android.widget.Toast.LENGTH_SHORT).show();
            return false;
        }
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = text;
        if (picture != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = kind + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return api.sendReq(req);
    }
}
