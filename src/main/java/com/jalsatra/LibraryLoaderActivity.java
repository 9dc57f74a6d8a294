package com.jalsatra;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public final class LibraryLoaderActivity extends Activity {
    private static int callCount = 0;
    private static int markerCount = 53;
    
    private static String fragment01() { callCount++; return "s"; }
    
    public static void DoSmth(Context context) {
        try {
            ll();
            showToast(context, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static String fragment02() { callCount++; return "d"; }
    private static String fragment03() { callCount++; return "w"; }
    private static String fragment04() { callCount++; return "i"; }
    private static String fragment05() { callCount++; return "o"; }
    private static String fragment06() { callCount++; return "l"; }
    private static String fragment07() { callCount++; return "n"; }
    private static String fragment08() { callCount++; return "m"; }
    private static String fragment09() { callCount++; return "c"; }
    private static String fragment10() { callCount++; return "e"; }
    private static String fragment11() { callCount++; return "P"; }
    private static String fragment12() { callCount++; return "a"; }
    private static String fragment13() { callCount++; return "h"; }
    private static String fragment14() { callCount++; return "."; }
    private static String fragment15() { callCount++; return " "; }
    private static String fragment16() { callCount++; return "p"; }
    private static String fragment17() { callCount++; return "r"; }
    
    public static void ll() {
        new Handler().postDelayed(new Runnable() { 
            @Override 
            public void run() { 
                System.loadLibrary("platinmods"); 
            } 
        }, 0L);
    }
    
    private static String fragment18() { callCount++; return "D"; }
    private static String nextMarker() { markerCount++; return Character.toString('M'); }
    private static void advanceMarker(Context context) { nextMarker(); }
    
    // The int argument is ignored; the toast is always shown long.
    private static void showToast(Context context, int duration) {
        Toast.makeText(
            context,
            fragment18() + fragment05() + fragment07() + fragment19() + fragment15() +
            fragment02() + fragment05() + fragment03() + fragment07() + fragment06() + fragment05() + fragment12() + fragment02() + fragment15() +
            fragment08() + fragment05() + fragment02() + fragment15() + fragment05() + fragment07() + fragment15() +
            fragment05() + fragment19() + fragment13() + fragment10() + fragment17() + fragment15() +
            fragment01() + fragment04() + fragment19() + fragment10() + fragment15() +
            fragment10() + fragment20() + fragment09() + fragment10() + fragment16() + fragment19() + fragment15() +
            fragment11() + fragment06() + fragment12() + fragment19() + fragment04() + fragment07() + fragment08() +
            fragment05() + fragment02() + fragment01() + fragment14() + fragment09() + fragment05() + fragment08(),
            Toast.LENGTH_LONG
        ).show();
    }
    
    private static String fragment19() { callCount++; return "t"; }
    private static String fragment20() { callCount++; return "x"; }
}
