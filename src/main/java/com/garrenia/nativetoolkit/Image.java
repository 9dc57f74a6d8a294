/*
 * Saves a file into the gallery for Unity and turns every failure into a -1 result.
 */
package com.garrenia.nativetoolkit;

import com.dradelin.util.BitmapUtil;
import com.dradelin.util.Debug;

import java.io.File;

public class Image {
    /**
     * Saves the image into the gallery under its file name: 0 when saved, -1 when not.
     */
    public int Save(String imagePath) {
        try {
            // This also gives -1 before MainActivity has been created, because no activity is
            // available then.
            BitmapUtil.saveImageToGallery(MainActivity.getUnityActivity(), imagePath, new File(imagePath).getName());
            return 0;
        } catch (Exception e) {
            Debug.Error(e.toString());
            return -1;
        }
    }
}
