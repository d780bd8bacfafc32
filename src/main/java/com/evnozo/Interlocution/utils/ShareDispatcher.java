package com.evnozo.Interlocution.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.entity.ShareContent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Shares a ShareContent: to a WeChat chat through the WeChat SDK (as a mini-program card or a web
 * page), or its text and link to the Weibo or QQ app through their share screens.
 */
public class ShareDispatcher {

    private static final int THUMB_SIZE = 150;

    private IWXAPI api;

    /** To a WeChat chat: a mini-program card when miniProgram is set and the content names one, else its web page. */
    public void share(ShareContent content, Activity activity, boolean miniProgram) {
        api = WXAPIFactory.createWXAPI(activity, GroupJoinState.WEIXIN_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "尚未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXMediaMessage.IMediaObject object;
        if (miniProgram && !TextUtils.isEmpty(content.getMiniProgramId())) {
            WXMiniProgramObject program = new WXMiniProgramObject();
            program.webpageUrl = content.getWebpageUrl();
            program.userName = content.getMiniProgramId();
            program.path = content.getMiniProgramPath();
            object = program;
        } else {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = TextUtils.isEmpty(content.getWebpageUrl()) ? content.getUrl() : content.getWebpageUrl();
            object = page;
        }
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = content.getTitle();
        message.description = TextUtils.isEmpty(content.getDescription()) ? content.getShareText() : content.getDescription();
        Bitmap picture = BitmapFactory.decodeFile(localImage(content));
        if (picture != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public void shareToWeibo(ShareContent content, Activity activity) {
        send(content, activity, "com.sina.weibo", "微博");
    }

    public void shareToQQ(ShareContent content, Activity activity) {
        send(content, activity, "com.tencent.mobileqq", "QQ");
    }

    /** WeChat's answer to a share, handed back to the sharing screen: tells the user how it went. */
    public void handleIntent(Intent intent) {
        if (api == null || intent == null) {
            return;
        }
        api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                Toast.makeText(MyApplication.getInstance(), resp.errCode == BaseResp.ErrCode.ERR_OK ? "分享成功" : "分享未完成",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The app's share screen with the text and link. */
    private void send(ShareContent content, Activity activity, String appPackage, String appName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(appPackage);
        String text = TextUtils.isEmpty(content.getShareText()) ? content.getTitle() : content.getShareText();
        String link = TextUtils.isEmpty(content.getUrl()) ? content.getWebpageUrl() : content.getUrl();
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(link) || text.contains(link) ? text : text + " " + link);
        intent.setType("text/plain");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "尚未安装" + appName, Toast.LENGTH_SHORT).show();
        }
    }

    /** The picture as a local file, or null when there is none. */
    private static String localImage(ShareContent content) {
        for (String path : new String[]{content.getImagePath(), content.getImageUrl()}) {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                return path;
            }
        }
        return null;
    }
}
