package com.welsarix.api;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyMonkey_SDK {

    public void SurveyMonkeyInit(String jsonString) {

    }

    public void SurveyMonkeyStart(String jsonString, String survey_hash_str, String UnityGameObject_str, String UnityFunction_str, boolean getResponse) throws JSONException {
        // 参数验证
        if (jsonString == null || jsonString.trim().isEmpty()) {
            Log.e("调查问卷", "SurveyMonkeyStart: jsonString为空");
            return;
        }

        if (survey_hash_str == null || survey_hash_str.trim().isEmpty()) {
            Log.e("调查问卷", "SurveyMonkeyStart: SURVEY_HASH为空");
            return;
        }

        // 检查是否已有调查问卷在进行中
        if (SurveyMonkey_SDK_Activity.isSurveyActive()) {
            Log.d("调查问卷", "SurveyMonkeyStart: 已有调查问卷在进行中，忽略新的请求");
            return;
        }

        try {
            // 解析JSON字符串
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray keysArray = jsonObject.getJSONArray("Keys");
            JSONArray valuesArray = jsonObject.getJSONArray("Values");

            // 构建survey_json对象
            JSONObject survey_json = new JSONObject();
            
            // 确保Keys和Values数组长度一致
            if (keysArray.length() == valuesArray.length()) {
                for (int i = 0; i < keysArray.length(); i++) {
                    String key = keysArray.getString(i);
                    String value = valuesArray.getString(i);
                    survey_json.put(key, value);
                }
            } else {
                Log.w("调查问卷", "SurveyMonkeyStart: Keys和Values数组长度不匹配: Keys=" + keysArray.length() + ", Values=" + valuesArray.length());
            }
            
            // 添加额外的设备信息
            survey_json.put("Country", Locale.getDefault().getCountry());
            survey_json.put("DeviceType", Build.MODEL);
            survey_json.put("OS", Build.VERSION.RELEASE);
            survey_json.put("Platform", "Android");

            boolean isResponse = false;

            // 获取Unity Activity
            Activity activity = UnityActivity.getActivity();
            if (activity == null) {
                Log.e("调查问卷", "SurveyMonkeyStart: UnityActivity.getActivity()返回null");
                return;
            }

            // 只有同时提供GameObject和回调函数时才回传结果
            if (UnityFunction_str != null && !UnityFunction_str.isEmpty() && UnityGameObject_str != null && !UnityGameObject_str.isEmpty()) {
                isResponse = true;
            }

            // 启动SurveyMonkey Activity
            SurveyMonkey_SDK_Activity.launchActivity(activity, survey_hash_str, survey_json, isResponse, getResponse, UnityGameObject_str, UnityFunction_str);

        } catch (JSONException e) {
            Log.e("调查问卷", "SurveyMonkeyStart: JSON解析失败: " + e.getMessage(), e);
        } catch (Exception e) {
            Log.e("调查问卷", "SurveyMonkeyStart: 其他异常: " + e.getMessage(), e);
        }
    }
}
