/*
 * Carves a 24 dp strip off each side edge of an activity's window out of the system back-gesture
 * area, on API 29 and later. The decor view's size is read in a posted runnable, and two
 * full-height edge rects built from that size are set on the view.
 */
package com.welsarix.gestureexclusion;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class gestureExclusionFunction {
    /**
     * Adds 0.5 before the int cast so the result rounds to the nearest pixel: 10 dp at density
     * 2.75 is 27.5, plus 0.5 casts to 28.
     */
    private static int dpToPx(Activity activity, int dp) {
        float density = activity.getResources()
                .getDisplayMetrics()
                .density;
        return (int)(dp * density + 0.5f);
    }



    public static void setGestureExclusion(final Activity activity) {
        // Android 10 (API 29 以上のみ対応)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        View decorView = activity.getWindow().getDecorView();

        // Posting defers the size read until the view has been laid out. If the size is still
        // zero, the runnable returns without setting any rects and does not retry.
        decorView.post(() -> {
            final int viewHeight = decorView.getHeight();
            final int viewWidth = decorView.getWidth();

            // Viewが未レイアウトの場合はスキップ
            if (viewWidth == 0 || viewHeight == 0) {
                return;
            }

            // 戻るジェスチャー（端スワイプ）領域（左・右の両方に適用）
            final int exclusionWidthPx = dpToPx(activity, 24); // 24dp以内を除外

            // With a 1080 px wide view and 72 px strips, the rects span x 0–72 and 1008–1080, each
            // running top to bottom in the decor view's coordinates.
            List<Rect> exclusionRects = new ArrayList<>();
            // 左端
            exclusionRects.add(new Rect(
                    0,
                    0,
                    exclusionWidthPx,
                    viewHeight
            ));
            // 右端
            exclusionRects.add(new Rect(
                    viewWidth - exclusionWidthPx,
                    0,
                    viewWidth,
                    viewHeight
            ));

            // Android 10以上では直接除外領域を設定
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                decorView.setSystemGestureExclusionRects(exclusionRects);
            }
        });
    }

}
