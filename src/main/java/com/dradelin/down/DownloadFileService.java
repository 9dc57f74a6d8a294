/*
 * An IntentService that runs one download per intent on its worker thread. Progress and lifecycle
 * events go through a static Handler that onCreate creates on the main thread. FileUtil and others
 * post STOP, START, FINISH, REFRESH and CLEAR codes through the static sendMsg methods. The
 * handler acts on the current DownloadNotification and save path, which onHandleIntent sets before
 * the download begins. Because the URL, save path and handler are static, each new service
 * instance replaces them.
 */
package com.dradelin.down;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dradelin.util.Util;
import com.garrenia.nativetoolkit.NativeToolKitCtr;

public class DownloadFileService extends IntentService {
	public static final int STOP_SERVICE = 100;
	public static final int START_DOWNLOAD = 101;
	public static final int FINISH_DOWNLOAD = 102;
	public static final int REFRESH_DOWNLOAD = 103;
	public static final int CLEAR_DOWNLOAD_NOTIFICATION = 104;
	private static String mFileName;
	private static String mUrl;
	private static String mSavePath;
	private static UIHandler uiHandler;
	private DownloadNotification mDownloadNotification = null;
	private int mNotificationId = 0;
	public DownloadFileService() {
		super("");
	}

	/**
	 * When no service instance has run onCreate, the handler is null and the message is dropped
	 * silently.
	 */
	public static void sendMsg(int what){
		if(uiHandler!=null){
			uiHandler.sendEmptyMessage(what);
		}
	}
	/**
	 * arg1 carries the parameter; REFRESH_DOWNLOAD reads it as a percentage.
	 */
	public static void sendMsg(int what,int param){
		if(uiHandler!=null){
			Message message = new Message();
			message.what = what;
			message.arg1 = param;
			uiHandler.sendMessage(message);
		}
	}
	private void showTip(String message){
		Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
	}
	/**
	 * STOP_SERVICE is posted first so the handler clears the notifications and calls stopSelf;
	 * stopService is then called as well, and any error is printed.
	 */
	public static void stopService(Context context){
		try {
			if(uiHandler!=null){
				uiHandler.sendEmptyMessage(STOP_SERVICE);
			}
			context.stopService(new Intent(context,DownloadFileService.class));
		}catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Every case except REFRESH_DOWNLOAD uses mDownloadNotification, which is set only once
	 * onHandleIntent has run.
	 */
	class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case STOP_SERVICE:{
				try {
					mDownloadNotification.clearNotification(mNotificationId);
					mDownloadNotification.clearAllNotifications();
					stopSelf();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}break;
			case START_DOWNLOAD:{
				mDownloadNotification.createNotification(mNotificationId);
			}break;
			case FINISH_DOWNLOAD:{
				mDownloadNotification.clearNotification(mNotificationId);
				// Installs from the static save path of the most recent intent.
				Util.installApk(DownloadFileService.this.getApplicationContext(),mSavePath);
			}break;
			case REFRESH_DOWNLOAD:{
				int progress = msg.arg1;
				// The percentage is forwarded to NativeToolKitCtr as a string.
				NativeToolKitCtr.DownloadChange(String.valueOf(progress));
			}break;
			case CLEAR_DOWNLOAD_NOTIFICATION:{
				mDownloadNotification.clearAllNotifications();
			}break;
			default:break;
			}
		}
	};
	@Override
	public void onCreate() {
		super.onCreate();
		uiHandler = new UIHandler();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mDownloadNotification.clearAllNotifications();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		mUrl = intent.getStringExtra("url");
		mSavePath = intent.getStringExtra("savePath");
		// When the intent has no "notificationId" extra, the previous id is kept (initially 0).
		mNotificationId = intent.getIntExtra("notificationId",mNotificationId);
		// Takes the text after the last slash, e.g. "/sdcard/a/game.apk" gives "game.apk". A path
		// with no slash yields the whole string, because -1 + 1 = 0.
		mFileName = mSavePath.substring(mSavePath.lastIndexOf("/") + 1,mSavePath.length());
		mDownloadNotification = new DownloadNotification(this,mFileName,mNotificationId);
		// doInBackground runs synchronously here, so the worker thread is blocked until the
		// download finishes and intents are handled one at a time.
		new AsyncDownloadFile(this,mUrl,mSavePath,mNotificationId).doInBackground(mUrl);
	}

}
