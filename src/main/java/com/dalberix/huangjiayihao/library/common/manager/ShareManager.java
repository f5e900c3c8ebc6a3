/*
 * Sends a driver-recruitment invitation either as a prefilled SMS or as a WeChat web-page share.
 * Both carry a link that getInviteUrl builds from YFBaseAppContext.IMG_TOP and the referrer's
 * phone, and both use INVITE_TITLE as the headline. Neither method keeps state, so each call
 * stands alone.
 */
package com.dalberix.huangjiayihao.library.common.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.dalberix.huangjiayihao.library.common.app.YFBaseAppContext;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Invites a new driver, carrying the inviting driver's phone.
 */
public class ShareManager {

    private static final String INVITE_TITLE = "邀请您加盟成为司机";

    /**
     * For phone 13800000001 the link is IMG_TOP followed by /invite?phone=13800000001; the phone
     * goes in as given, without URL encoding.
     */
    private static String getInviteUrl(String phone) {
        return YFBaseAppContext.IMG_TOP + "/invite?phone=" + phone;
    }

    public static void shareInviteUrl(Activity activity, String phone, boolean flag) {
        // ACTION_SENDTO with a bare smsto: URI opens an SMS app with no recipient filled in, so
        // the user chooses who gets the prefilled sms_body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", INVITE_TITLE + "，推荐人：" + phone + "，报名地址：" + getInviteUrl(phone));
        activity.startActivity(intent);
    }

    /**
     * scene 0: a WeChat chat, 1: moments.
     */
    public static void shareToWechat(Activity activity, int scene, String wechatAppId, int thumbDrawableRes,
                                     String phone, boolean flag) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, wechatAppId);
        api.registerApp(wechatAppId);
        // The app id is registered before any request. Without WeChat installed, only a toast is
        // shown and nothing is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(getInviteUrl(phone)));
        message.title = INVITE_TITLE;
        message.description = "推荐人：" + phone;
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), thumbDrawableRes);
        // The thumbnail is scaled with filtering to exactly 120x120, whatever the drawable's own
        // size or aspect ratio.
        message.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Only scene 1 posts to moments; 0 and any other value go to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
