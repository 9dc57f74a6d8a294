/*
 * Runs the survey flow three times on one host: SurveyMonkeyStart launches
 * SurveyMonkey_SDK_Activity from the Unity activity, that activity starts the survey screen for
 * result, and the screen's answer finishes it and clears the active flag that blocks a second
 * start. Replies to Unity are read from the UnityPlayer.TAG log, errors from the survey's own log
 * tag.
 */
package com.welsarix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.MainActivityTest;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class SurveyMonkey_SDKTest {

    /** Unity starts the survey; the survey screen answers with resultCode and data. */
    private static Activity runSurvey(Activity main, boolean getResponse, int resultCode, Intent data) throws Exception {
        // Keys and Values are parallel arrays merged into the customVariables JSON, to which the
        // activity adds Platform set to Android.
        new SurveyMonkey_SDK().SurveyMonkeyStart("{\"Keys\":[\"uid\"],\"Values\":[\"7\"]}", "HASH", "Survey", "OnDone", getResponse);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SurveyMonkey_SDK_Activity.class.getName(), started.getComponent().getClassName());
        // A second start while the survey is active is ignored.
        new SurveyMonkey_SDK().SurveyMonkeyStart("{\"Keys\":[],\"Values\":[]}", "HASH", "Survey", "OnDone", getResponse);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Built from the exact intent the start produced, as Android would launch it.
        Activity survey = Robolectric.buildActivity(SurveyMonkey_SDK_Activity.class, started).setup().get();
        ShadowActivity.IntentForResult screen = shadowOf(survey).getNextStartedActivityForResult();
        assertEquals("com.surveymonkey.SURVEY", screen.intent.getAction());
        assertEquals("HASH", screen.intent.getStringExtra("surveyHash"));
        JSONObject vars = new JSONObject(screen.intent.getStringExtra("customVariables"));
        assertEquals("7", vars.getString("uid"));
        assertEquals("Android", vars.getString("Platform"));

        // The result must finish the survey and reset isSurveyActive; the next runSurvey call
        // relies on that for its first start to go through.
        shadowOf(survey).receiveResult(screen.intent, resultCode, data);
        shadowOf(survey).clearNextStartedActivities();
        assertTrue(survey.isFinishing());
        assertFalse(SurveyMonkey_SDK_Activity.isSurveyActive());
        return survey;
    }

    /** OK results reach Survey.OnDone (marker, then the respondent); an error result is logged; each run frees the next, also on a recreated host. */
    @Test
    public void surveyResultsReachUnityAndTheSurveyCanRunAgain() throws Exception {
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = host.get();
        Intent answer = new Intent().putExtra(SurveyMonkey_SDK_Activity.SM_RESPONDENT, "{\"respondent\":1}");
        // getResponse false sends the completeSurvey marker; true sends the SM_RESPONDENT extra.
        runSurvey(main, false, Activity.RESULT_OK, answer);
        runSurvey(main, true, Activity.RESULT_OK, answer);
        // A cancelled result carrying an SMError sends nothing to Unity; its message is only
        // logged.
        runSurvey(main, true, Activity.RESULT_CANCELED,
                new Intent().putExtra(SurveyMonkey_SDK_Activity.SM_ERROR, new SMError("survey closed")));
        // After the host is destroyed, UnityActivity.getActivity must return the newly built
        // MainActivity, not the old one.
        host.pause().stop().destroy();
        assertSame(Robolectric.buildActivity(MainActivity.class).setup().get(), UnityActivity.getActivity());

        assertEquals("[Survey.OnDone(completeSurvey), Survey.OnDone({\"respondent\":1})]", MainActivityTest.logs(UnityPlayer.TAG).toString());
        assertTrue(MainActivityTest.logs("调查问卷").contains("survey closed"));
    }
}
