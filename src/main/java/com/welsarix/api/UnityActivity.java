package com.welsarix.api;

import android.app.Activity;
import android.util.Log;

public class UnityActivity {
    private static Activity _unityActivity;

    /**
     * 获取当前的UnityPlayer Activity
     * 如果获取失败，返回null并记录错误日志
     * 
     * @return Activity实例，如果获取失败则返回null
     */
    static Activity getActivity() {
        if (_unityActivity == null || _unityActivity.isDestroyed()) {
            try {
                Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                java.lang.reflect.Field currentActivity = unityPlayer.getDeclaredField("currentActivity");
                _unityActivity = (Activity) currentActivity.get(unityPlayer);
            } catch (ClassNotFoundException e) {
                Log.e("调查问卷", "UnityActivity: 找不到UnityPlayer类: " + e.getMessage(), e);
            } catch (IllegalAccessException e) {
                Log.e("调查问卷", "UnityActivity: 访问权限异常: " + e.getMessage(), e);
            } catch (NoSuchFieldException e) {
                Log.e("调查问卷", "UnityActivity: 找不到currentActivity字段: " + e.getMessage(), e);
            } catch (Exception e) {
                Log.e("调查问卷", "UnityActivity: 获取Activity时发生未知异常: " + e.getMessage(), e);
            }
        }
        
        return _unityActivity;
    }
}
