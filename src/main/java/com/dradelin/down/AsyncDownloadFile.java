/*
 * Downloads one URL to a save path. It fetches the whole entity through SyncHttp.httpGet, then
 * hands the stream and its content length to FileUtil.createFile, which writes the file, drives
 * notifications and starts the install. DownloadFileService calls doInBackground directly on its
 * own worker thread, so the varargs params are ignored and the constructor fields carry all the
 * inputs.
 */
package com.dradelin.down;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;

import org.apache.http.HttpEntity;

public class AsyncDownloadFile extends AsyncTask<String, Integer, Void> {
	private Context mContext;
	private String mUrl;
	private String mSavePath;
	private int mNotificationId;
	public AsyncDownloadFile(Context context,String url,String savePath,int notificationId){
		mContext = context;
		mUrl = url;
		mSavePath  = savePath;
		mNotificationId = notificationId;
	}
	@Override
	protected Void doInBackground(String... params) {
		InputStream stream = null;
		if (mUrl!=null) {
			try {
				// A null range argument requests the full body. A null entity ends the task
				// quietly.
				HttpEntity entity = SyncHttp.httpGet(mUrl , null);
				if(entity==null)return null;
				try
				{
					stream = entity.getContent();
					long length = entity.getContentLength();
					new FileUtil().createFile(mContext,stream, mSavePath,length,mNotificationId,mUrl);
				} catch(Exception e){
					e.printStackTrace();
				}finally{
					// The stream is closed and the entity consumed even when writing fails.
					if(stream!=null)stream.close();
					entity.consumeContent();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
