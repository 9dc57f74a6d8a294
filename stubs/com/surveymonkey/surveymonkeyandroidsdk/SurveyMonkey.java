// Stand-in for the SurveyMonkey SDK's entry point, written from SurveyMonkey_SDK_Activity's call: it
// starts the survey screen for a result with an implicit intent carrying the survey hash and the
// custom variables. No survey screen ships with the app, so whatever answers the action gives the
// result back to the caller's onActivityResult.
package com.surveymonkey.surveymonkeyandroidsdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public class SurveyMonkey {
    public void startSMFeedbackActivityForResult(Activity activity, int requestCode, String surveyHash, JSONObject customVariables) {
        Intent intent = new Intent("com.surveymonkey.SURVEY");
        intent.putExtra("surveyHash", surveyHash);
        if (customVariables != null) {
            intent.putExtra("customVariables", customVariables.toString());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
