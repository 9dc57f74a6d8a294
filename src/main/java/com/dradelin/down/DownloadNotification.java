/*
 * Wraps one Notification whose custom RemoteViews layout holds an icon, a title text, a percent
 * text and a progress bar running 0–100. Views and icons are looked up by resource name through
 * Util.getId. createNotification and showNotification post it, updateNotification rewrites the
 * views and reposts, and the clear methods cancel it. updateNotification also reports progress to
 * NativeToolKitCtr.
 */
package com.dradelin.down;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.dradelin.util.AppUtils;
import com.dradelin.util.Util;
import com.garrenia.nativetoolkit.NativeToolKitCtr;

public class DownloadNotification {
	private Context mContext;
	private String appName = null;
	private NotificationManager mManager = null;
	private Notification mNotification=null;
	/**
	 * Only showNotification uses mId, and the constructor always overwrites this default.
	 */
	private int mId = 100000;
	public DownloadNotification(Context context,String tip,int notificationId){
		mContext = context;
		appName = AppUtils.getAppName(mContext);
		mId = notificationId;
		mManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		final int id = Util.getId(mContext,"drawable","icon");
		// The tip serves as the ticker text, and the icon resource is reused inside the custom
		// layout.
		mNotification = new Notification(id,tip,System.currentTimeMillis());
		mNotification.contentView = new RemoteViews(mContext.getPackageName(),Util.getId(context,"layout","koohoo_item_notification"));
		mNotification.contentView.setImageViewResource(Util.getId(context,"id","iv_notification_down"), id);
		mNotification.contentView.setTextViewText(Util.getId(context,"id","downads"), tip);
		// The bar starts determinate at 0 of 100.
		mNotification.contentView.setProgressBar(Util.getId(context,"id","downprobar"), 100, 0, false);
	}
	/**
	 * Cancels every notification of the app, then nulls the manager, so all later post or cancel
	 * calls on this instance do nothing.
	 */
	public void clearAllNotifications(){
		if(mManager!=null){
			try {
				mManager.cancelAll();
				mManager = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void clearNotification(int notificationId){
		if(mManager!=null){
			try {
				mManager.cancel(notificationId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Posting again under the same id replaces the shown notification, which is how updates
	 * appear.
	 */
	public void createNotification(int notificationId){
		if(mManager!=null && mNotification!=null){
			mManager.notify(notificationId,mNotification);
		}
	}
	
	public void showNotification(){
		if(mManager!=null && mNotification!=null){
			mManager.notify(mId,mNotification);
		}
	}
	/**
	 * progress should be 0–100 to match the bar's maximum. The native callback fires even when
	 * contentView is null.
	 */
	public void updateNotification(int progress,int notificationId){
		NativeToolKitCtr.DownloadChange(String.valueOf(progress));
		if(mNotification.contentView != null){
			mNotification.contentView.setTextViewText(Util.getId(mContext,"id","downads"), "正在下载 "+appName);
			mNotification.contentView.setTextViewText(Util.getId(mContext,"id","downindex"), progress + "%");
			mNotification.contentView.setProgressBar(Util.getId(mContext,"id","downprobar"), 100, progress, false);
			createNotification(notificationId);
		}
		
	}
}
