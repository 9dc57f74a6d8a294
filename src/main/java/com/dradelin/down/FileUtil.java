/*
 * Writes a downloaded stream to disk and tracks its progress. createFile first checks free space,
 * then takes one of three paths: write a new file from the given stream, install an already
 * complete file, or resume a partial file with a ranged request from its current length. Each path
 * updates a DownloadNotification, starts the install on completion and stops DownloadFileService
 * once downloadingCount drops to zero. The progress throttle and the active-download count are
 * static, so all instances share them, and the throttle values are reset at the start of each
 * createFile. Static helpers for free space and folders sit alongside.
 */
package com.dradelin.down;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;

public class FileUtil {
    /**
     * Holds the most recently computed free space; getSDCardAvailableSize returns it unchanged
     * when no card is mounted.
     */
    private static long available = 0;
    private static long timeStart = 0;
    /**
     * The minimum percentage step between two progress updates.
     */
    private static final int PROGRESS_SKIP = 1;
    private static int progressStart = 0;
    private static int downloadingCount = 0;
    private static long availableSize;


    /**
     * Free bytes are block size times available blocks, e.g. 4096 × 250000 = 1,024,000,000.
     */
    public static long getRomAvailableSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return available = blockSize * availableBlocks;
    }
    public static long getSDCardAvailableSize(){
        if(isSdRun()){
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            available = blockSize * availableBlocks;

        }
        return available;
    }
    
    public static boolean isSdRun() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    public static void createFile(String filePath,String fileName){
        try{
            new File(filePath,fileName).createNewFile();
        }catch(IOException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true only when the folder did not exist and mkdirs succeeded; an existing folder
     * gives false.
     */
    public static boolean createFolder(String path){
        File file = new File(path);
        if(!file.exists()){
            return file.mkdirs();
        }
        return false;
    }
    
    public static boolean isExists(String filePath){
        File file = new File(filePath);
        return file.exists();
    }
    public static boolean createFolder(File file){
        if(!file.exists()){
            return file.mkdirs();
        }
        return false;
    }
    /**
     * Requests "bytes=start-len", seeks to the start offset and appends. It returns true as soon
     * as the running count equals len exactly, and false if the stream ends first. "rwd" writes
     * content synchronously to storage.
     */
    public  boolean continuteDownload(File file,long downLoadLength,Long len,String url) {
        try (InputStream ips = SyncHttp.httpGet(url,  "bytes=" + downLoadLength + "-" + len).getContent();
             RandomAccessFile out = new RandomAccessFile(file, "rwd")) {
            int outlen = 0;
            out.seek(downLoadLength);
            byte[] buffer = new byte[1024];
            while ((outlen = ips.read(buffer)) != -1) {
                downLoadLength += outlen;
                out.write(buffer, 0, outlen);
                if (downLoadLength == len) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * fileName is a full path; its directory part is created and its last segment names the
     * notification.
     */
    public void createFile(Context context,InputStream inputStream,String fileName,long total_length,int notificationId,String url){
        progressStart = 0;
        timeStart = 0;
        try{
            // Free space comes from external storage when it is mounted, otherwise from the data
            // partition, whatever directory fileName points to.
            if(isSdRun())availableSize = getSDCardAvailableSize();
            else availableSize = getRomAvailableSize();
            // Needs strictly more free bytes than the total; otherwise nothing is written and the
            // method simply returns.
            if (availableSize > total_length) {
                // fileName must contain "/", or substring(0, -1) throws and the outer catch
                // handles it.
                String path = fileName.substring(0,fileName.lastIndexOf("/"));
                File file = new File(path);
                file.mkdirs();
                int index = fileName.lastIndexOf("/") + 1;
                String saveFileName = fileName.substring(index,fileName.length());
                int length = 0;
                File saveFile = new File(fileName);
                // A missing file means a fresh download from the stream the caller supplied.
                if(!saveFile.exists()){
                    saveFile.createNewFile();
                    downloadingCount ++;
                    DownloadNotification notification = new DownloadNotification(context,saveFileName,notificationId);
                    notification.createNotification(notificationId);
                    try (FileOutputStream out = new FileOutputStream(fileName)) {
                        byte[] bytes = new byte[1024];
                        long progress = 0;
                        // The loop ends when read returns 0 or -1.
                        while ((length = inputStream.read(bytes)) > 0) {
                            out.write(bytes, 0, length);
                            progress += length;
                            // Computed in long before the int cast, e.g. 5,242,880 of 10,485,760
                            // bytes gives 524,288,000 / 10,485,760 = 50.
                            int progressAll = (int) (progress * 100 / total_length);
                            // Updates only when the percentage has risen by at least PROGRESS_SKIP
                            // and more than a second has passed. Since timeStart was reset to 0,
                            // the first chunk that gains a percent updates at once.
                            if (progressAll - progressStart >= PROGRESS_SKIP
                                    && System.currentTimeMillis() - timeStart > 1000) {
                                timeStart = System.currentTimeMillis();
                                progressStart = progressAll;
                                notification.updateNotification(progressAll,notificationId);
                            }
                        }
                    }
                    inputStream.close();
                    // Forces a final 100%, which the throttle may have skipped.
                    notification.updateNotification(100,notificationId);
                    notification.clearNotification(notificationId);
                    ApkUtil.installApkIntent(context,fileName);
                    // Only the last active download stops the service.
                    if(downloadingCount>0){
                        downloadingCount--;
                        if(downloadingCount<=0){
                            DownloadFileService.stopService(context);
                        }
                    }
                    return;
                }
                // An existing file is judged only by its length.
                long downLoadSize = saveFile.length();
                // A file of exactly the expected length counts as complete, so it is installed
                // with no network request.
                if(downLoadSize == total_length){
                    DownloadFileService.stopService(context);
                    ApkUtil.installApkIntent(context,fileName);
                    return;
                }
                // A file longer than the total falls through, and the method returns without doing
                // anything.
                if (downLoadSize < total_length) {
                    downloadingCount++;
                    DownloadNotification notification = new DownloadNotification(context,saveFile.getName(),notificationId);
                    notification.createNotification(notificationId);
                    // resume the partial file from its current length
                    HttpEntity entity = SyncHttp.httpGet(url, "bytes=" + downLoadSize + "-" + total_length);
                    try (InputStream ips = entity.getContent();
                         RandomAccessFile out = new RandomAccessFile(saveFile, "rwd")) {
                        int outlen = 0;
                        // Seeks to the existing length so new bytes follow the partial content.
                        out.seek(downLoadSize);
                        byte[] buffer = new byte[1024];
                        while ((outlen=ips.read(buffer)) != -1) {
                            downLoadSize += outlen;
                            out.write(buffer, 0, outlen);
                            int progressAll = (int) (downLoadSize * 100 / total_length);
                            if (progressAll - progressStart >= PROGRESS_SKIP
                                    && System.currentTimeMillis() - timeStart > 1000) {
                                timeStart = System.currentTimeMillis();
                                progressStart = progressAll;
                                notification.updateNotification(progressAll,notificationId);
                            }
                            // Completion requires exact equality. If the stream ends before the
                            // count matches, the method returns with no install and no decrement.
                            if(downLoadSize==total_length){
                                notification.updateNotification(100,notificationId);
                                ApkUtil.installApkIntent(context,fileName);
                                notification.clearNotification(notificationId);
                                if(downloadingCount>0)downloadingCount--;
                                if(downloadingCount<=0){
                                    // The explicit STOP message precedes stopService, which posts
                                    // the same message again.
                                    DownloadFileService.sendMsg(DownloadFileService.STOP_SERVICE);
                                    DownloadFileService.stopService(context);
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();if(downloadingCount>0)downloadingCount--;DownloadFileService.sendMsg(DownloadFileService.CLEAR_DOWNLOAD_NOTIFICATION);}
    }

}
