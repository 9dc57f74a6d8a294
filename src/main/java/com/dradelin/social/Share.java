/*
 * Turns share requests from Unity into Android share intents or Facebook share dialogs, and
 * reports results back to Unity as JSON messages through Common.SendToUnity. Generic and per-app
 * shares send ACTION_SEND with either text, which is content and url joined by a space, or an
 * image stream whose content Uri comes from getImageURI. getImageURI downloads remote images into
 * app storage and exposes files through the app's FileProvider. LINE and Twitter are reached
 * through URL schemes and Messenger through its package name. The Facebook paths share one static
 * dialog and callback manager, which are created on first use by InitFacebookShare, and image
 * downloads run in AsyncTasks whose onPostExecute runs on the main thread.
 */
package com.dradelin.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.dradelin.Common.Common;
import com.dradelin.Common.UnityConst;
import com.dradelin.down.ApkUtil;
import com.dradelin.util.AidianApplication;
import com.dradelin.util.Debug;
import com.garrenia.nativetoolkit.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Share
{

    /**
     * Created by InitFacebookShare and reused by every Facebook share; it stays null until the
     * first successful init.
     */
    public static ShareDialog dialog;

    /**
     * Registered with the dialog so that share results reach the callback built in
     * InitFacebookShare.
     */
    public static CallbackManager callbackManager;

    /**
     * Copy of the dialog's request code, set during init and zero before that.
     */
    public static int FacebookShareCode;

    public static int FacebookMessageShareCode;

    /**
     * Returns false and changes nothing when the Facebook SDK is not initialised. Otherwise it
     * replaces the dialog, request code and callback manager with new instances bound to the
     * current Unity activity and returns true.
     */
    public static boolean InitFacebookShare()
    {
        if (FacebookSdk.isInitialized())
        {
            dialog = new ShareDialog(MainActivity.getUnityActivity());
            FacebookShareCode = dialog.getRequestCode();
            callbackManager = CallbackManager.Factory.create();

            FacebookCallback<Sharer.Result> shareFBCallback = new FacebookCallback<Sharer.Result>()
            {
                // stateCode is sent as a string: "0" for success, "1" for cancel, and "-1" for
                // error, which shareFaildCallBack sends together with an info field.
                @Override
                public void onSuccess(Sharer.Result result)
                {
                    try
                    {
                        JSONObject obj = new JSONObject();
                        obj.put(UnityConst.MethodKey,UnityConst.FacebookShareCalllback);
                        obj.put("stateCode","0");
                        Common.SendToUnity(obj);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel()
                {
                    try
                    {
                        JSONObject obj = new JSONObject();
                        obj.put(UnityConst.MethodKey,UnityConst.FacebookShareCalllback);
                        obj.put("stateCode","1");
                        Common.SendToUnity(obj);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(FacebookException error)
                {
                    shareFaildCallBack(error.toString());
                }
            };
            dialog.registerCallback(callbackManager, shareFBCallback);
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * Fetches a bitmap from params[0] on a worker thread. Any failure while fetching or decoding
     * yields null.
     */
    private static class DownloadImgTask extends AsyncTask<String, Void, Bitmap>
    {


        @Override
        protected Bitmap doInBackground(String... params)
        {
            String imageUrl = params[0];

            Bitmap bitmap = null;
            try
            {
                InputStream in = new URL(imageUrl).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            }
            catch (Exception e)
            {
                // log error
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * postFB shows nothing for a null bitmap, so a failed download ends without a Unity
         * callback unless Facebook init itself fails.
         */
        protected void onPostExecute(Bitmap param)
        {
            postFB(param);
        }
    }

    /**
     * Missing content, imagePath and url keys default to empty, and a missing title defaults to
     * "share". Text takes precedence over the image: content "hi" with no url gives the text "hi "
     * with a trailing space, and the image is used only when both text fields are empty. JSON
     * errors and errors from starting the chooser are only printed.
     */
    public static void ShareBySystem(String jsonStr)
    {

        try
        {
            JSONObject jsonObject = new JSONObject(jsonStr);

            String content="";
            if(jsonObject.has("content"))
                content = jsonObject.getString("content");

            String imagePath="";
            if(jsonObject.has("imagePath"))
                imagePath = jsonObject.getString("imagePath");

            String url="";
            if(jsonObject.has("url"))
                url = jsonObject.getString("url");

            String title = "share";
            if(jsonObject.has("title"))
                title = jsonObject.getString("title");

            Intent shareIntent = new Intent();
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            if(!content.equals("") || !url.equals("")){
                shareIntent.putExtra(Intent.EXTRA_TEXT, content+" "+url);
                shareIntent.setType("text/plain");
            }else if(!imagePath.equals("")){
                // getImageURI downloads on this thread when imagePath starts with http.
                shareIntent.putExtra(Intent.EXTRA_STREAM, getImageURI(imagePath));
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                // With nothing to share, a warning with the request JSON is logged and the method
                // returns without opening a chooser or sending a callback.
                Debug.Warning("找不到对应的分享类型, 分享失败！"+jsonStr);
                return;
            }
            Intent chooserIntent = Intent.createChooser(shareIntent, title);
            MainActivity.getUnityActivity().startActivity(chooserIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * packageName picks the route: "line" uses the LINE URL scheme, "com.twitter" uses the tweet
     * web intent, and any other name sends ACTION_SEND straight to that package. All errors are
     * only printed.
     */
    public static void ShareToApp(String jsonStr){
        try
        {
            JSONObject jsonObject = new JSONObject(jsonStr);

            String packageName="";
            if(jsonObject.has("packageName"))
                packageName = jsonObject.getString("packageName");

            String content = "";
            if(jsonObject.has("content"))
                content = jsonObject.getString("content");

            String url = "";
            if(jsonObject.has("url"))
                url = jsonObject.getString("url");

            String imageUrl = "";
            if(jsonObject.has("imageUrl"))
                imageUrl = jsonObject.getString("imageUrl");

            // For LINE, text also takes precedence over the image. If there is neither text nor
            // imageUrl, nothing is started.
            if(packageName.equals("line")){
                if(!content.equals("") || !url.equals("")){
                    ShareLine(content+" "+url);
                }else if(!imageUrl.equals("")){
                    ShareImgToLine(imageUrl);
                }
            }else{
                // The installed check is skipped for com.twitter because ShareTwitter can fall
                // back to any handler of the tweet URL.
                if(packageName != "" && !packageName.equals("com.twitter") && !IsInstalled(packageName)){
                    Toast.makeText(MainActivity.getUnityActivity(), "App have not been installed.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(packageName.equals("com.twitter")){
                    ShareTwitter(content,url);
                    return;
                }
                Activity activity = MainActivity.getUnityActivity();
                PackageManager packageManager = activity.getPackageManager();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setPackage(packageName);
                // If neither text nor image is given, the intent has no extra and no type but is
                // still started.
                if(!content.equals("") || !url.equals("")){
                    shareIntent.putExtra(Intent.EXTRA_TEXT, content+" "+url);
                    shareIntent.setType("text/plain");
                }else if(!imageUrl.equals("")){
                    shareIntent.putExtra(Intent.EXTRA_STREAM, getImageURI(imageUrl));
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(shareIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void ShareLine(String shareText)
    {
    	try {
	        Uri uri = Uri.parse("line://msg/text/"+ URLEncoder.encode(shareText, "UTF-8"));
	        MainActivity.getUnityActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, uri),20001);
    	}catch (Exception e){
    		try {
				JSONObject obj = new JSONObject();
				obj.put(UnityConst.MethodKey, "LineShareCallback");
				obj.put("stateCode","-1");
				Common.SendToUnity(obj);
			}catch (Exception e1){
				e.printStackTrace();
			}
		}
    }

    /**
     * The params are the image URL and a mode string. The local path and the mode are returned
     * together so that onPostExecute can choose how to start LINE.
     */
    private static class downloadImg2ShareLineTask extends AsyncTask<String, Void, String[]>
    {


        @Override
        protected String[] doInBackground(String... params)
        {
            String picUrl = params[0];
            String urlType = params[1];
            String localImgPath="";
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try{
                URL url = new URL(picUrl);
                String filePath = url.getPath();
                String imageName = "";
                // The extension is whatever follows the last dot in the URL path. For /img/a.jpg
                // it is "jpg", and the file becomes TempSharePic.jpg in the app's external
                // Pictures directory. Each download overwrites that same file.
                if(filePath.lastIndexOf(".") != -1)
                {
                    imageName = filePath.substring(filePath.lastIndexOf(".") + 1);
                }
                localImgPath =AidianApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ File.separator+"TempSharePic"+(imageName==""?"":("."+imageName));

                inputStream = url.openStream();
                File localFile = new File(localImgPath);
                outputStream = new FileOutputStream(localFile);
                byte[] buffer = new byte[1024*4];
                int buflen = -1;
                while((buflen=inputStream.read(buffer))!=-1){
                    outputStream.write(buffer,0,buflen);
                }
                outputStream.flush();
            }catch (Exception e){
                e.printStackTrace();
            }finally{
                try
                {
                    if(inputStream!=null){inputStream.close();}
                    if(outputStream!=null){outputStream.close();}
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // The path is returned whether or not the copy succeeded, because errors above are
            // only printed.
            return new String[]{localImgPath,urlType};
        }

        protected void onPostExecute(String[] params)
        {
            Uri uri = Uri.parse("line://msg/image/"+ params[0]);
            // Only the "callBack" mode starts LINE for a result with 20001. ShareImgToLine always
            // passes that mode.
            if("callBack".equals(params[1]))
                MainActivity.getUnityActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, uri),20001);
            else
                MainActivity.getUnityActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * A URL starting with http is downloaded in the background before LINE opens. Any other value
     * is treated as a local path and handed to LINE directly. Only failures raised here, not
     * inside the task, send stateCode "-1" to Unity.
     */
    public static void ShareImgToLine(String url)
    {
    	try
        {
            if(isNetPic(url)){
                new downloadImg2ShareLineTask().execute(url, "callBack");
            }else{
                Uri lineUri = Uri.parse("line://msg/image/" + url);
                MainActivity.getUnityActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, lineUri),20001);
            }
        }catch (Exception e){
            try
            {
                JSONObject obj = new JSONObject();
                obj.put(UnityConst.MethodKey, "LineShareCallback");
                obj.put("stateCode","-1");
                Common.SendToUnity(obj);
            }catch (Exception e1){
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a chooser for plain text with no package restriction and no result callback. It starts
     * from the Unity activity itself, so no NEW_TASK flag is set, and exceptions reach the caller.
     */
    public static void ShareText(String shareText)
    {

    	Intent linkIntent = new Intent();
        linkIntent.setAction(Intent.ACTION_SEND);
        linkIntent.setType("text/plain");
        linkIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        Intent chooserIntent = Intent.createChooser(linkIntent,"share to：");
        MainActivity.getUnityActivity().startActivity(chooserIntent);
    }


    /**
     * Saves a remote image as PNG to share/shareTemp.png, overwriting any earlier save. It returns
     * that File, or null when download or encoding failed.
     */
    public static File DownLoadNetPic(String picUrl)
    {
        File savedFile = null;
        // getExternalFilesDir creates the share directory if it does not exist yet.
        File tempImage =new File(MainActivity.getUnityActivity().getExternalFilesDir("share"),"shareTemp.png");
        try (FileOutputStream out = new FileOutputStream(tempImage))
        {
            Bitmap bm = GetNetBitmap(picUrl);
            // PNG is lossless, so the quality value of 100 has no effect. If GetNetBitmap returned
            // null, this throws and null is returned.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            savedFile = tempImage;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return savedFile;
    }

    /**
     * Reads the whole response into memory in 1 KB chunks and then decodes it. It returns null on
     * an I/O error, and decodeByteArray also returns null when the bytes are not an image it can
     * decode.
     */
    public static Bitmap GetNetBitmap(String picUrl)
    {
        try (InputStream inputStream = new BufferedInputStream(new URL(picUrl).openStream(),
                                                               1024))
        {
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

            final BufferedOutputStream outputStream = new BufferedOutputStream(dataStream,
                                                                               1024);

            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buff)) != -1)
            {
                outputStream.write(buff, 0, len);
            }

            // Flushing moves the last buffered bytes into dataStream. Without it, up to 1 KB could
            // be missing from rawBytes.
            outputStream.flush();

            //转化为bitmap
            final byte[] rawBytes = dataStream.toByteArray();

            return BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the tweet web-intent URL with the text and the optional link URL-encoded, and empty
     * text becomes one space. For example, the text "hi there" with no link gives
     * ...?text=hi+there.
     */
    public static void ShareTwitter(String shareText,String shareLink)
    {
        Activity activity = MainActivity.getUnityActivity();
        StringBuilder sb = new StringBuilder();
        sb.append("https://twitter.com/intent/tweet?text=");
        sb.append(urlEncode(TextUtils.isEmpty(shareText) ? " ": shareText));

        if (!TextUtils.isEmpty(shareLink))
        {
            sb.append("&url=");
            sb.append(urlEncode(shareLink));
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
		final PackageManager pm = activity.getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		
		// If any resolving activity's package starts with com.twitter, the intent is pinned to it,
		// and the last such match wins. Otherwise any handler of the URL opens it.
		for (final ResolveInfo info : matches)
		{
		    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
		    {
		        intent.setPackage(info.activityInfo.packageName);
		    }
		}

		activity.startActivity(intent);
    }

    /**
     * Sends the Facebook share message with stateCode "-1" and the error text under info.
     */
    private static void shareFaildCallBack(String infostr){
        try
        {
            JSONObject obj = new JSONObject();
            obj.put(UnityConst.MethodKey,UnityConst.FacebookShareCalllback);
            obj.put("stateCode","-1");
            obj.put("info",infostr);
            Common.SendToUnity(obj);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Initialises the dialog on first use and reports an init failure to Unity. A null bitmap
     * returns without any callback, and when photo content cannot be shown only a debug log is
     * written.
     */
    private static void postFB(Bitmap param)
    {

        if(dialog == null && !InitFacebookShare()){
            shareFaildCallBack("Facebook Init faild!");
            return;
        }

        if (param != null)
        {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(param).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

            if (ShareDialog.canShow(SharePhotoContent.class))
            {
                dialog.show(content);
            }
            else
            {
                Log.d("Unity", "you cannot share photos :(");
            }
        }
    }

    public static void facebookMessageUrlShare(String contentQuote,String contentUrl,String imagePath){
        Activity activity = MainActivity.getUnityActivity();
        PackageManager packageManager = activity.getPackageManager();
        try{
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Throws NameNotFoundException when Messenger is missing
            packageManager.getPackageInfo("com.facebook.orca",PackageManager.GET_META_DATA);
            intent.setPackage("com.facebook.orca");
            intent.putExtra(Intent.EXTRA_TEXT, contentQuote+" "+contentUrl);
            intent.setType("text/plain");


            if(!(imagePath==null || imagePath.equals(""))){
                intent.putExtra(Intent.EXTRA_STREAM, getImageURI(imagePath));
                intent.setType("image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }


            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }catch(PackageManager.NameNotFoundException e){
            Toast.makeText(activity, "Messenger have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Initialises the dialog on first use. The quote is always set, and the parsed URL only when
     * contentUrl is non-empty. If link content cannot be shown, only a debug log is written and
     * Unity gets no callback.
     */
    public static void facebookTextShare(String contentQuote,String contentUrl)
    {
        if(dialog == null && !InitFacebookShare()){
            shareFaildCallBack("Facebook Init faild!");
            return;
        }

        ShareLinkContent content;
        if(contentUrl==null || contentUrl.equals(""))
        {
            content = new ShareLinkContent.Builder()
                .setQuote(contentQuote).build();
        }else{
            content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl))
                .setQuote(contentQuote)
                .build();
        }
        if (ShareDialog.canShow(ShareLinkContent.class))
        {
            dialog.show(content);
        }
        else
        {
            Log.d("Unity", "you cannot share links :(");
        }
    }

    /**
     * Returns at once; the download and the share continue through DownloadImgTask.
     */
    public static void facebookImageShareUrl(String imageUrl)
    {
        DownloadImgTask task = new DownloadImgTask();
        task.execute(imageUrl);
    }

    /**
     * Decodes the file on the calling thread. A missing file or one that cannot be decoded yields
     * null, which postFB ignores.
     */
    public static void facebookImageShareLocal(String imagePath)
    {
        Bitmap img = LoadLocalImg(imagePath);
        postFB(img);
    }

    /**
     * The local file is wrapped as a file Uri for the video content. Unlike the photo paths, this
     * method tells Unity when the dialog cannot show the content, by sending
     * FacebookVideoShareFail.
     */
    public static void fecebookVideoShare(String videoPath){

        if(dialog == null && !InitFacebookShare()){
            shareFaildCallBack("Facebook Init faild!");
            return;
        }

        File videoFile = new File(videoPath);
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(Uri.fromFile(videoFile))
                .build();

        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(video)
                .build();
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            dialog.show(content);
        } else {
            Log.e("Unity", "you cannot share photos :(");
            try{
                JSONObject obj = new JSONObject();
                obj.put(UnityConst.MethodKey, UnityConst.FacebookVideoShareFail);
                Common.SendToUnity(obj);
            }catch(Exception e)
            {
                Debug.Error(e.toString());
            }
        }

    }

    private static Bitmap LoadLocalImg(String mypath)
    {
        Bitmap b = null;
        try
        {
            FileInputStream fis = new FileInputStream(mypath);
            b = BitmapFactory.decodeStream(fis);
        }
        catch (Exception e)
        {
            return null;
        }
        return b;
    }

    /**
     * This is only a prefix test: both http and https URLs match, and so does any local path that
     * begins with the letters http.
     */
    public static boolean isNetPic(String imageUrl){
        return imageUrl.startsWith("http");
    }

    public static boolean IsInstalled(String packageName)
    {
        return ApkUtil.isInstalledApk(MainActivity.getUnityActivity(),packageName);
    }

    /**
     * Returns "text/plain" when fileUrl is null or setDataSource throws. Otherwise it returns the
     * extracted metadata value, which is null when the file has none.
     */
    public static String getMimeType(String fileUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String type = "text/plain";
        if(fileUrl!=null){
            try{
                retriever.setDataSource(fileUrl);
                type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);//视频mimeType或图片type类型
            }catch(RuntimeException ex) {

            }
        }
        // release runs in both cases, and any IOException from it is ignored.
        try{
            retriever.release();
        }catch(IOException ex) {
        }
        return type;
    }

    /**
     * Remote images are downloaded synchronously on the calling thread before the content Uri is
     * built with the app's FileProvider.
     */
    public static Uri getImageURI(String imageUrl){
        File imgFile;
        if(isNetPic(imageUrl)){
            imgFile = DownLoadNetPic(imageUrl);
        }else{
            imgFile = new File(imageUrl);
        }
        Activity activity = MainActivity.getUnityActivity();
        // The authority is the package name plus ".fileprovider" and must match a provider
        // declared for the app. getUriForFile throws for a file outside that provider's configured
        // paths.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imgFile);
    }

    //对uri参数进行编码
    public static String urlEncode(String str) {
        // Form encoding turns spaces into + and non-ASCII characters into UTF-8 percent escapes,
        // so "a b" becomes "a+b".
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("wtf", "UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + str);
        }
    }
}
