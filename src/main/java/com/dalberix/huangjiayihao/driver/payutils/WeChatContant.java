/*
 * Holds the WeChat Pay settings as public static string constants: app id, merchant id, API key
 * and app secret.
 */
package com.dalberix.huangjiayihao.driver.payutils;

public class WeChatContant {
    //平台申请的appId
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    //平台申请的商家id
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";
    //平台申请的商家密钥
    public static final String API_KEY = "YOUR_WECHAT_API_KEY";
    //平台appSecret
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

}
