/*
 * Checks what Common sends through UnityPlayer by comparing the logged UnityPlayer calls with an
 * exact list.
 */
package com.dradelin.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradelin.util.Debug;
import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.MainActivityTest;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    /** JSON with "Method" and prefs reach SDKMgr; JSON without "Method" is dropped with an error. */
    @Test
    public void sendsJsonWithMethodAndPrefsAndDropsJsonWithoutMethod() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Clears what activity startup logged, so only the three calls below are counted.
        ShadowLog.clear();

        Common.SendToUnity(new JSONObject().put("Method", "OnTest").put("v", 1));
        Common.SendToUnity(new JSONObject().put("v", 2));
        Common.Save2PlayerPrefs("{\"lastStart\":1}");

        // Exactly two lines are expected, which shows that the JSON without Method produced no
        // call at all.
        assertEquals("[SDKMgr.AndroidNotifyHandle({\"Method\":\"OnTest\",\"v\":1}), SDKMgr.Save2PlayerPrefs({\"lastStart\":1})]",
                MainActivityTest.logs(UnityPlayer.TAG).toString());
        assertTrue(MainActivityTest.logs(Debug.TAG).toString().contains("Method"));
    }
}
