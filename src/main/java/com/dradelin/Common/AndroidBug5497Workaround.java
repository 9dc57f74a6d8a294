/*
 * Keeps an activity's content view sized to the visible window area as the soft keyboard opens and
 * closes. assistActivity builds an instance whose global-layout listener, attached to the first
 * child of the content frame, calls possiblyResizeChildOfContent on each layout pass. That method
 * compares the visible display frame height with the last one seen. When it has changed, it
 * rewrites the child's FrameLayout height and requests a new layout. The listener keeps the
 * instance reachable after assistActivity drops it.
 */
package com.dradelin.Common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {
    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    private View mChildOfContent;
    /**
     * Visible frame height from the last resize; it starts at 0, so the first layout pass with a
     * nonzero height always resizes.
     */
    private int usableHeightPrevious;
    /**
     * The child's own params object, edited in place; only the requestLayout call makes a new
     * height take effect.
     */
    private FrameLayout.LayoutParams frameLayoutParams;
    private Activity activity;

    private AndroidBug5497Workaround(Activity activity) {
        // The cast assumes the content frame is a FrameLayout; getChildAt(0) yields null when no
        // content view exists, and the listener registration below then fails.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        this.activity = activity;
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {

                possiblyResizeChildOfContent();

            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    public static void assistActivity(Activity activity) {
        // The instance is not returned or stored here; the layout listener registered in the
        // constructor keeps it alive.
        new AndroidBug5497Workaround(activity);
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);

        // Height of the window area left uncovered by system decorations and the soft keyboard.
        return (r.bottom - r.top);
    }

    /**
     * Returns half of the platform navigation_bar_height dimension in pixels, or 0 when that
     * resource id is not found; both resize branches use this halved value.
     */
    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
            height /= 2;
        }
        return height;
    }

    private int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * True when the full display exceeds the size reported to the app in either dimension, e.g.
     * real height 2340 against 2210 gives 130 > 0.
     */
    private static boolean hasSoftKeys(WindowManager windowManager, Context context) {
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Skips work when the visible height is unchanged, which also stops the requestLayout
        // below from starting another resize on the next pass.
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = rootViewHeight - usableHeightNow;
            // In portrait, a gap of at most a quarter of the root height counts as no keyboard:
            // with root 2000 and usable 1900, the gap of 100 is ≤ 500; usable 1200 gives a gap of
            // 800 > 500 and takes the else branch.
            if (heightDifference <= (rootViewHeight / 4)
                    && mChildOfContent.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                if (hasSoftKeys(activity.getWindowManager(), mChildOfContent.getContext())) {
                    // With soft keys present, the status bar and the halved navigation bar height
                    // come off the root height.
                    frameLayoutParams.height = rootViewHeight - getStatusBarHeight(mChildOfContent.getContext()) - getNavigationBarHeight(mChildOfContent.getContext());
                } else {
                    frameLayoutParams.height = rootViewHeight;
                }
            } else {
                // keyboard probably visible, or landscape orientation
                frameLayoutParams.height = rootViewHeight - heightDifference + getNavigationBarHeight(mChildOfContent.getContext());
            }
            mChildOfContent.requestLayout();
            // Recorded only after resizing, so later passes compare against the height this layout
            // was built for.
            usableHeightPrevious = usableHeightNow;
        }
    }

}
