/*
 * Holds the push-service endpoints and the SMS verification app key and secret as shared string
 * constants, each named by its purpose.
 */
package com.orange.scc.common;

/**
 * 服务地址与第三方应用的配置
 */
public class Constants {
	// 推送：保存推送用户（method=savePushUser）
	public static final String PUSH_APP = "http://www.server.example/orange/push/app.do";
	// 推送：给单个用户发送通知（method=sendSingleNotify）
	public static final String PUSH_WEB = "http://www.server.example/orange/push/web.do";

	// 短信验证码（SMSSDK 的替身用的占位值）
	public static final String MOB_SMS_APPKEY = "stand-in-sms-appkey";
	public static final String MOB_SMS_APPSECRET = "stand-in-sms-appsecret";
}
