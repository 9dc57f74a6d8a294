package com.welsarix.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyMonkey_SDK_Activity extends Activity {
    private static JSONObject survey_json;
    private static String UnityGameObject;
    private static String UnityFunction;
    private static String survey_hash;
    private static boolean isResponse;
    private static boolean getResponse;

    private final SurveyMonkey surveyMonkey = new SurveyMonkey();

    public static final String SAMPLE_APP = "Sample App";
    public static final int SM_REQUEST_CODE = 0;
    public static final String RESPONSES = "responses";
    public static final String SM_ERROR = "smError";
    public static final String SM_RESPONDENT = "smRespondent";

    // 添加标志防止多次调用
    private static final Object lock = new Object();

    private static volatile boolean isSurveyActive = false;

    public static boolean isSurveyActive() {
        synchronized (lock) {
            return isSurveyActive;
        }
    }

    public static void launchActivity(Activity unityActivity, String survey_hash_str, JSONObject json, boolean isResponse_Str, boolean getResponse_Str, String UnityGameObject_str, String UnityFunction_str) throws JSONException {
        if (!trySetSurveyActive()) {
            Log.d("调查问卷", "已有调查问卷在进行中，忽略新的请求");
            return;
        }
        survey_hash = survey_hash_str;//调查问卷的hash值
        survey_json = json;//调查问卷的JSON对象
        UnityGameObject = UnityGameObject_str;//Unity的GameObject的名称
        UnityFunction = UnityFunction_str;//Unity的回调函数
        isResponse = isResponse_Str;//是否需要回传结果
        getResponse = getResponse_Str;//是否回传答卷数据
        Intent intent = new Intent(unityActivity, SurveyMonkey_SDK_Activity.class);
        unityActivity.startActivity(intent);
    }

    public static void resetSurveyState() {
        synchronized (lock) {
            isSurveyActive = false;
        }
    }

    private static boolean trySetSurveyActive() {
        synchronized (lock) {
            if (!isSurveyActive) {
                isSurveyActive = true;
                return true;
            }
            return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String smRespondent = intent.getStringExtra(SM_RESPONDENT);
                
                // 安全地发送 Unity 消息
                if (isResponse && UnityGameObject != null && UnityFunction != null) {
                    try {
                        if (getResponse) {
                            UnityPlayer.UnitySendMessage(UnityGameObject, UnityFunction, smRespondent != null ? smRespondent : "");
                        } else {
                            UnityPlayer.UnitySendMessage(UnityGameObject, UnityFunction, "completeSurvey");
                        }
                    } catch (Exception e) {
                        Log.e("调查问卷", "发送Unity消息失败: " + e.getMessage(), e);
                    }
                }
            } else {
                Log.e("调查问卷", "onActivityResult: intent为null, resultCode=" + resultCode);
            }
        } else {
            // 处理错误情况 - 添加空指针检查
            if (intent != null) {
                try {
                    SMError error = (SMError) intent.getSerializableExtra(SM_ERROR);
                    if (error != null) {
                        Log.e("调查问卷", error.getDescription());
                    }
                } catch (Exception e) {
                    Log.e("调查问卷", "获取SurveyMonkey错误信息失败: " + e.getMessage());
                }
            } else {
                Log.e("调查问卷", "Intent is null, resultCode: " + resultCode);
            }
        }

        // 重置标志，允许下次调用
        resetSurveyState();

        // 关闭Activity
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 窗口不接收触摸事件
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // 设置透明背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        // 立即启动SurveyMonkey，不显示Activity界面
        if (survey_json != null && survey_hash != null) {
            try {
                surveyMonkey.startSMFeedbackActivityForResult(this, SM_REQUEST_CODE, survey_hash, survey_json);
            } catch (Exception e) {
                Log.e("调查问卷", "启动SurveyMonkey失败: " + e.getMessage(), e);
                // 发生错误时直接关闭Activity
                resetSurveyState();
                finish();
            }
        } else {
            Log.e("调查问卷", "必要参数为空: survey_json_Str=" + (survey_json != null) + 
                  ", SURVEY_HASH_Str=" + (survey_hash != null));
            // 参数为空时直接关闭Activity
            resetSurveyState();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 重置标志，防止异常情况下标志未重置导致无法启动新Activity
        resetSurveyState();
    }

}
