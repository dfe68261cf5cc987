/*
 * Handles push broadcasts from the JPush library: each intent's extras are logged and scanned
 * first, then the intent's action picks the branch. Scanning the extras stores the id, type and
 * iscomment values of the JSON extra in static fields, which the notification-opened branch reads
 * to choose a screen. A tapped notification with a type opens a detail or comment screen when
 * AppConfig.mainActivityAlive is set, and otherwise the splash screen with the same values.
 * Exceptions thrown while handling are caught and printed rather than leaving onReceive.
 */
package com.hm750.www.heima.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.hm750.www.heima.BaseApplication;
import com.hm750.www.heima.activitys.ArticalDetailActivity;
import com.hm750.www.heima.activitys.CmmtActivity;
import com.hm750.www.heima.activitys.ColumnDetailActivity;
import com.hm750.www.heima.activitys.CrowdFundingDetailActivity;
import com.hm750.www.heima.activitys.SplashActivity;
import com.hm750.www.heima.activitys.VedioDetailActivity;
import com.hm750.www.heima.util.AppConfig;
import com.hm750.www.heima.util.CommonUtils2;
import com.hm750.www.heima.util.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	/**
	 * These fields are static and are only written in printBundle, which clears id and type first,
	 * so a broadcast whose extras lack "id" or "type" carries none (not an earlier one's).
	 */
	private static String contentType;
	private static String contentId;
	/**
	 * Unlike the other two, commentFlag is reset to "0" only when the JSON extra parses; a value
	 * of "1" sends a tapped notification to the comment screen.
	 */
	private static String commentFlag;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try{
			Bundle bundle = intent.getExtras();
			// printBundle must run here, before the action checks: besides building the log text
			// it refills contentType, contentId and commentFlag, which the notification-opened
			// branch reads.
			Logger.info("JPush", "[MyReceiver] onReceive - " + intent.getAction()
					+ ", extras: " + printBundle(bundle));
			
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				/* 接收Registraion Id*/
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				Logger.info("JPush", "[MyReceiver] 接收Registration Id : " + regId);
				
			}else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				/*接收自定义推送消息*/
				Logger.info("JPush","[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
				handleCustomMessage(context, bundle);

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				Logger.info("JPush","[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
			} 
			else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				Logger.info("JPush","[MyReceiver] 用户点击打开了通知"+contentType+"rom"+contentId+"sss"+AppConfig.mainActivityAlive);
				// Tapping one notification clears all of this app's notifications, before any
				// screen is chosen.
				JPushInterface.clearAllNotifications(context.getApplicationContext());
				/*有类型参数时跳转：mainActivityAlive 为真时按类型打开详情页面，否则打开启动页*/
				if(!TextUtils.isEmpty(contentType)){
					Intent jIntent = null;
					if(AppConfig.mainActivityAlive){
						if(TextUtils.equals("funding",contentType)){
							Logger.info("JPush","funding"+contentType);
							if(TextUtils.equals("1",commentFlag)){
								jIntent = new Intent(context, CmmtActivity.class);
								jIntent.putExtra("from",commentFlag);
								jIntent.putExtra("type",contentType);
								jIntent.putExtra("vid",contentId);
							}else{
								jIntent = new Intent(context,CrowdFundingDetailActivity.class);
								jIntent.putExtra("vid",contentId);
								//跳转众筹详情页面
							}

						}else if(TextUtils.equals("column",contentType)){
							Logger.info("JPush","column"+contentType);
							//跳转专栏详情页面
							jIntent = new Intent(context,ColumnDetailActivity.class);
							// The column screen takes the id as column_id via
							// CommonUtils2.toIntOrZero, not as the string vid extra the other
							// screens get.
							jIntent.putExtra("column_id",CommonUtils2.toIntOrZero(contentId));
							jIntent.putExtra("isCategory",false);
						}else if(TextUtils.equals("video",contentType)){
							//跳转视频详情页面
							Logger.info("JPush","video"+contentType);
							if(TextUtils.equals("1",commentFlag)){
								jIntent = new Intent(context, CmmtActivity.class);
								jIntent.putExtra("from",commentFlag);
								jIntent.putExtra("type",contentType);
								jIntent.putExtra("vid",contentId);
							}else{
								jIntent = new Intent(context,VedioDetailActivity.class);
								jIntent.putExtra("vid",contentId);
							}

						}else if(TextUtils.equals("article",contentType)){
							Logger.info("JPush","article"+contentType);
							//跳转文章详情页面
							if(TextUtils.equals("1",commentFlag)){
								jIntent = new Intent(context, CmmtActivity.class);
								jIntent.putExtra("from",commentFlag);
								jIntent.putExtra("type",contentType);
								jIntent.putExtra("vid",contentId);
							}else{
								jIntent = new Intent(context,ArticalDetailActivity.class);
								jIntent.putExtra("vid",contentId);
							}
						}
					}else{
						// When the main activity is not alive the type is not checked, so any
						// non-empty type opens SplashActivity with vid, type and from.
						jIntent = new Intent(context,SplashActivity.class);
						jIntent.putExtra("vid",contentId);
						jIntent.putExtra("type",contentType);
						jIntent.putExtra("from",commentFlag);
					}
					// jIntent stays null when mainActivityAlive is set and the type is not funding, column,
					// video or article. In that case the tap only clears notifications and opens
					// nothing.
					if(jIntent!=null){
						// FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not
						// an activity; CLEAR_TOP closes activities above an existing instance of
						// the target in its task.
						jIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(jIntent);
					}
				}
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
				Logger.info("JPush","[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				Logger.warn("JPush","[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
				if(connected){
					// A regained connection also clears all notifications, here through
					// BaseApplication.appContext rather than the receiver's context.
					JPushInterface.clearAllNotifications(BaseApplication.appContext);
				}
			} else {
				Logger.info("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	// 打印所有的 intent extra 数据，并记下附加数据中的 id、type、iscomment
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		contentType = null;
		contentId = null;
		try{
			// A null bundle throws here; the catch below prints it and the text built so far is
			// returned, so the log call still gets a string.
			for (String key : bundle.keySet()) {
				// The notification id and connection flag are read with typed getters; every other
				// key except the JSON extra is read as a string.
				if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
					sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
				}
				else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
					sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
				}
				else if(key.equals(JPushInterface.EXTRA_EXTRA)){
					// An empty extra string skips parsing, so id and type stay null for this
					// broadcast.
					if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
						Logger.info("JPush","This message has no Extra data");
						continue;
					}
					
					try {
						JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
						Iterator<String> it = jsonObject.keys();

						// 未带 iscomment 时默认为 "0"
						commentFlag = "0";
						while (it.hasNext()) {
							String myKey = it.next();
							sb.append("\nkey:" + key + ", value: [" +
									myKey + " - " +jsonObject.optString(myKey) + "]");

							// Empty keys are still logged but take no part in the field checks.
							if (TextUtils.isEmpty(myKey)) continue;

							if (myKey.equals("id")){
								contentId = jsonObject.optString(myKey);
							}
							if (myKey.equals("type")){
								contentType = jsonObject.optString(myKey);
							}
							if (myKey.equals("iscomment")){
								commentFlag = jsonObject.optString(myKey);
							}
						}
					} catch (JSONException e) {
						// The JSONObject constructor throws before any field is filled. Malformed
						// JSON therefore leaves id and type empty, and commentFlag as it was.
						Logger.error("JPush","Get message extra JSON error!");
					}
					
				} 
				else {
					sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	// 自定义消息暂不处理
	private void handleCustomMessage(Context context, Bundle bundle){
	}
}
