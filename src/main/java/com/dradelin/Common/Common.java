/*
 * Forwards strings to Unity scripts through UnityPlayer.UnitySendMessage, addressing the object
 * and method names held in UnityConst. The JSON overload sends only objects that carry the method
 * key and logs an error otherwise. The string overloads pass their argument on unchecked.
 */
package com.dradelin.Common;

import com.dradelin.util.Debug;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class Common {

    /**
     * 发送unity回调，在方法：AndroidNotifyHandle下
     * @param json  json.toString().
     */
    public static void SendToUnity(JSONObject json) {
        // A null object and one lacking the key both end in the error log, and nothing is sent.
        if (json != null && json.has(UnityConst.MethodKey)) {
            UnityPlayer.UnitySendMessage(UnityConst.UnityObjName, UnityConst.NotifyMethodName,
                    json.toString());
        }
        else {
            Debug.Error(String.format("当前Json对象找不到%s键值，回调失败！", UnityConst.MethodKey));
        }
    }

    /**
     * 发送unity回调，在方法：AndroidNotifyHandle下
     * @param arg   参数.
     */
    public static void SendToUnity(String arg) {
        SendToUnity(UnityConst.UnityObjName, UnityConst.NotifyMethodName, arg);
    }

    /**
     * 发送unity回调
     * @param objectName    脚本实例名.
     * @param methodName    方法名.
     * @param arg           参数.
     */
    public static void SendToUnity(String objectName, String methodName, String arg) {
        UnityPlayer.UnitySendMessage(objectName, methodName, arg);
    }

    /**
     * 保存到unity的playerprefs中
     * @param playerprefsJson    参数.
     */
    public static void Save2PlayerPrefs(String playerprefsJson) {
        // Goes to a separate Unity method rather than the notify handler, with the caller's JSON
        // string sent as is.
        SendToUnity(UnityConst.UnityObjName, UnityConst.Save2PlayerPrefsMethodName, playerprefsJson);
    }
}
