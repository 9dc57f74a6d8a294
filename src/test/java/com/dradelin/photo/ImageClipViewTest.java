/*
 * Checks that ImageClipView limits zoom between two bounds and clamps drags so the scaled image
 * always covers the clip square. It also checks that the view returns a clip of the requested size
 * and leaves a caller's immutable bitmap usable. The view is laid out and drawn before any zoom or
 * touch, because the square and scale depend on its size.
 */
package com.dradelin.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.garrenia.nativetoolkit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageClipViewTest {

    /**
     * Presses at (50,100), moves by (dx,dy) and lifts there, so the image is asked to shift by
     * exactly that offset before the view clamps it.
     */
    private static void drag(ImageClipView view, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50 + dx, 100 + dy, 0));
    }

    /** A 200x100 bitmap in a 100x200 view: clip square 90 at (5,55), zoom 0.9..2, drags kept over the square. */
    @Test
    public void zoomsAndDragsWithinTheClipSquareAndClipsAtTheRequestedSize() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageClipView view = new ImageClipView(activity);
        view.setClipImage(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 60, 40);
        view.layout(0, 0, 100, 200);
        view.draw(new Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)));

        view.setZoomIn();
        assertEquals(0.9f, view.m_zoom, 1e-6);
        // Ten zoom-outs are enough to reach the upper bound, and further calls keep the zoom at 2.
        for (int i = 0; i < 10; i++) view.setZoomOut();
        assertEquals(2f, view.m_zoom, 1e-6);

        // The 400x200 image may not uncover the square [5,95]x[55,145].
        drag(view, 1000, 1000);
        // An offset of +1000 would push the left and top edges past the square, so they stop at
        // its left edge 5 and top edge 55.
        assertEquals(5f, view.m_TX, 0);
        assertEquals(55f, view.m_TY, 0);
        drag(view, -2000, -2000);
        // At zoom 2 the image is 400x200, and its right edge may not pass 95 nor its bottom 145.
        // So TX = 95 - 400 = -305 and TY = 145 - 200 = -55.
        assertEquals(95f - 400f, view.m_TX, 0);
        assertEquals(145f - 200f, view.m_TY, 0);

        Bitmap clip = view.getClipBitmap();
        // The clip has the size passed to setClipImage, not the size of the 90-pixel square.
        assertEquals(60, clip.getWidth());
        assertEquals(40, clip.getHeight());

        // No turn of an immutable picture gives the picture itself, which is kept, not recycled.
        Bitmap picture = clip.copy(Bitmap.Config.ARGB_8888, false);
        view.setClipImage(picture, 60, 40);
        view.translation(0);
        assertFalse(picture.isRecycled());
    }
}
