// Stand-in for the SurveyMonkey SDK's entry point, written from SurveyMonkey_SDK_Activity's call: it
// starts the survey screen for a result with an implicit intent carrying the survey hash and the
// custom variables. No survey screen ships with the app, so whatever answers ACTION_SURVEY gives the
// result back to the caller's onActivityResult.
package com.surveymonkey.surveymonkeyandroidsdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public class SurveyMonkey {
    public static final String ACTION_SURVEY = "com.surveymonkey.SURVEY";
    public static final String EXTRA_SURVEY_HASH = "surveyHash";
    public static final String EXTRA_CUSTOM_VARIABLES = "customVariables";

    public void startSMFeedbackActivityForResult(Activity activity, int requestCode, String surveyHash, JSONObject customVariables) {
        if (surveyHash == null || surveyHash.isEmpty()) {
            throw new IllegalArgumentException("survey hash is empty");
        }
        Intent intent = new Intent(ACTION_SURVEY);
        intent.putExtra(EXTRA_SURVEY_HASH, surveyHash);
        if (customVariables != null) {
            intent.putExtra(EXTRA_CUSTOM_VARIABLES, customVariables.toString());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
