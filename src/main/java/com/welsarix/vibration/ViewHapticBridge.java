/*
 * Plays View haptic feedback presets on the decor view of Unity's current activity, singly or as
 * timed sequences. Each named preset method checks its minimum API level and then calls perform,
 * which looks up the view through getActivity. playSequence posts step 0 to the main-looper
 * handler, and each step performs or waits and then posts the next step. Every step is tagged with
 * one shared token and carries the generation current at queue time, so stopSequence can remove
 * pending steps and make any in-flight chain stop. The step arrays are not copied; each step reads
 * them when it runs.
 */
package com.welsarix.vibration;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Unity Android プラグイン向けの View ハプティック。
 * {@link #perform} は {@link View#performHapticFeedback} をラップ。
 * {@link #playSequence} は preset / delay のステップ列を UI スレッドで順に再生する。
 *
 * Activity は {@code com.unity3d.player.UnityPlayer.currentActivity} をリフレクションで取得し、キャッシュする。
 */
public class ViewHapticBridge {
  private static final String TAG = "ViewHapticBridge";
  /** {@link #playSequence} の preset / delay ステップ。 */
  public static final int STEP_PRESET = 0;
  public static final int STEP_DELAY = 1;
  private static final long DEFAULT_GAP_MS = 16L; // ステップ間の既定間隔 (ms)

  /** {@link #getActivity} のキャッシュ。 */
  private static Activity _unityActivity;

  private static final String UNITY_PLAYER = "com.unity3d.player.UnityPlayer";
  /**
   * Bound to the main looper, so every sequence step runs on the UI thread whatever thread calls
   * playSequence.
   */
  private final Handler _handler = new Handler(Looper.getMainLooper());

  /**
   * Every posted step uses this object as its token, letting stopSequence remove all pending steps
   * without touching other messages on the main looper.
   */
  private final Object _sequenceToken = new Object();
  /**
   * Incremented by stopSequence; each step compares it with the value captured when its sequence
   * was queued.
   */
  private int _sequenceGeneration;

  /**
   * Reads the static currentActivity field reflectively, and the argument to get is ignored for a
   * static field. A null result is returned without being cached. Each of the three caught
   * reflection failures is logged and yields null.
   */
  private static Activity getActivity() {
    // Cached after the first non-null lookup until that activity is destroyed, so other changes to
    // currentActivity are not picked up.
    if (_unityActivity != null && !_unityActivity.isDestroyed()) return _unityActivity;
    try {
      Class<?> player = Class.forName(UNITY_PLAYER);
      Activity a = (Activity) player.getDeclaredField("currentActivity").get(player);
      if (a != null) _unityActivity = a;
      return a;
    } catch (ClassNotFoundException e) {
      Log.e(TAG, "UnityPlayer class not found: " + e.getMessage());
    } catch (IllegalAccessException e) {
      Log.e(TAG, "Illegal access to UnityPlayer: " + e.getMessage());
    } catch (NoSuchFieldException e) {
      Log.e(TAG, "currentActivity field not found: " + e.getMessage());
    }
    return null;
  }

  /**
   * Null when no activity is found; otherwise the decor view that perform calls into.
   */
  private View getView() {
    Activity activity = getActivity();
    if (activity == null) return null;
    return activity.getWindow().getDecorView();
  }

  /**
   * Routes a constant to its named method so that method's API-level gate applies. On API 34 and
   * later the four newer constants are routed as well, and any other value goes straight to
   * perform. Only sequence steps call this, and they ignore the result.
   */
  private boolean performConstant(int typeId) {
    switch (typeId) {
      case HapticFeedbackConstants.LONG_PRESS:
        return longPress();
      case HapticFeedbackConstants.VIRTUAL_KEY:
        return virtualKey();
      case HapticFeedbackConstants.KEYBOARD_PRESS:
        return keyboardPress();
      case HapticFeedbackConstants.CLOCK_TICK:
        return clockTick();
      case HapticFeedbackConstants.CONTEXT_CLICK:
        return contextClick();
      case HapticFeedbackConstants.KEYBOARD_RELEASE:
        return keyboardRelease();
      case HapticFeedbackConstants.VIRTUAL_KEY_RELEASE:
        return virtualKeyRelease();
      case HapticFeedbackConstants.TEXT_HANDLE_MOVE:
        return textHandleMove();
      case HapticFeedbackConstants.GESTURE_START:
        return gestureStart();
      case HapticFeedbackConstants.GESTURE_END:
        return gestureEnd();
      case HapticFeedbackConstants.CONFIRM:
        return confirm();
      case HapticFeedbackConstants.REJECT:
        return reject();
      default:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
          if (typeId == HapticFeedbackConstants.TOGGLE_ON) {
            return toggleOn();
          }
          if (typeId == HapticFeedbackConstants.TOGGLE_OFF) {
            return toggleOff();
          }
          if (typeId == HapticFeedbackConstants.SEGMENT_TICK) {
            return segmentTick();
          }
          if (typeId == HapticFeedbackConstants.SEGMENT_FREQUENT_TICK) {
            return segmentFrequentTick();
          }
        }
        return perform(typeId);
    }
  }

  /** API レベルが足りない端末では false。 */
  private boolean performIfSupported(int apiLevelAtLeast, int feedbackConstant) {
    // Returns false without looking up the view; for example, confirm on API 29 returns false even
    // when an activity exists.
    if (Build.VERSION.SDK_INT < apiLevelAtLeast) {
      return false;
    }
    return perform(feedbackConstant);
  }

  /** 世代が一致する間、1 ステップを実行して次のステップを予約する。 */
  private void runSequenceStep(int gen, int[] types, int[] constants, int[] delaysMs, int stepIndex) {
    // A stopSequence or a new playSequence since this step was queued makes gen stale, ending the
    // chain here even if removal missed this step.
    if (gen != _sequenceGeneration) {
      return;
    }
    if (stepIndex < 0 || stepIndex >= types.length) {
      return;
    }
    long nextDelay;
    // Timing example: types {PRESET, DELAY, PRESET} with delays {0, 100, 0} play the first preset
    // at t, reach the delay step at t+16 and play the second preset at t+116. A delay of 0 or less
    // waits the 16 ms gap instead.
    if (types[stepIndex] == STEP_DELAY) {
      // delay ms
      int d = delaysMs[stepIndex];
      if (d < 0) {
        d = 0;
      }
      if (d > 0) {
        nextDelay = d;
      } else {
        nextDelay = DEFAULT_GAP_MS;
      }
    } else {
      // preset を実行。最後のステップなら遅延 0
      performConstant(constants[stepIndex]);
      if (stepIndex + 1 >= types.length) {
        nextDelay = 0L;
      } else {
        nextDelay = DEFAULT_GAP_MS;
      }
    }
    int end = stepIndex + 1;
    // Nothing is posted after the last step, so the chain ends once that step has run.
    if (end >= types.length) {
      return;
    }
    // Scheduling at an absolute uptime with the shared token keeps the next step removable by
    // stopSequence.
    _handler.postAtTime(
        new Runnable() {
          @Override
          public void run() {
            runSequenceStep(gen, types, constants, delaysMs, end);
          }
        },
        _sequenceToken,
        SystemClock.uptimeMillis() + Math.max(0L, nextDelay));
  }

  // --- API 21 (L) ---
  public boolean clockTick() {
    // Each named preset method below checks the API level noted above it, then defers to perform.
    return performIfSupported(Build.VERSION_CODES.LOLLIPOP, HapticFeedbackConstants.CLOCK_TICK);
  }

  // --- API 30 (R) ---
  public boolean confirm() {
    return performIfSupported(Build.VERSION_CODES.R, HapticFeedbackConstants.CONFIRM);
  }

  // --- API 23 (M) ---
  public boolean contextClick() {
    return performIfSupported(Build.VERSION_CODES.M, HapticFeedbackConstants.CONTEXT_CLICK);
  }

  public boolean gestureEnd() {
    return performIfSupported(Build.VERSION_CODES.R, HapticFeedbackConstants.GESTURE_END);
  }

  public boolean gestureStart() {
    return performIfSupported(Build.VERSION_CODES.R, HapticFeedbackConstants.GESTURE_START);
  }

  // --- API 27 ---
  public boolean keyboardPress() {
    return performIfSupported(Build.VERSION_CODES.O_MR1, HapticFeedbackConstants.KEYBOARD_PRESS);
  }

  public boolean keyboardRelease() {
    return performIfSupported(Build.VERSION_CODES.O_MR1, HapticFeedbackConstants.KEYBOARD_RELEASE);
  }

  // --- API 3 ---
  public boolean longPress() {
    return performIfSupported(Build.VERSION_CODES.CUPCAKE, HapticFeedbackConstants.LONG_PRESS);
  }

  /**
   * 現在の Activity の DecorView で performHapticFeedback を実行する。
   *
   * @return フィードバックが実行された場合に true
   */
  public boolean perform(int feedbackConstant) {
    // Returns false when no activity is found; otherwise it returns performHapticFeedback's own
    // result.
    View view = getView();
    if (view == null) {
      return false;
    }
    return view.performHapticFeedback(feedbackConstant);
  }

  /**
   * preset / delay のステップ列を UI スレッドで順に再生する。再生中の列は先に停止する。
   *
   * @param stepTypes 各ステップの {@link #STEP_PRESET} または {@link #STEP_DELAY}。{@code stepConstants}·{@code stepDelaysMs} と
   *     同じ長さ。
   * @return キュー成功で true（{@code stepTypes} が空でなく長さ一致し、View が取得できたとき）。
   */
  public boolean playSequence(int[] stepTypes, int[] stepConstants, int[] stepDelaysMs) {
    // Stopping comes first, so the previous chain is invalidated even when the new arguments are
    // rejected and false is returned.
    stopSequence();
    if (stepTypes == null
        || stepConstants == null
        || stepDelaysMs == null
        || stepTypes.length == 0
        || stepTypes.length != stepConstants.length
        || stepTypes.length != stepDelaysMs.length) {
      return false;
    }
    // The view is checked only at queue time; later steps look it up again through perform and get
    // false if it is gone.
    if (getView() == null) {
      return false;
    }
    // Captured after stopSequence's increment, so only steps queued by this call match.
    final int gen = _sequenceGeneration;
    // Step 0 is posted for the current uptime, so it runs when the main looper next reaches it
    // rather than inside this call.
    _handler.postAtTime(
        new Runnable() {
          @Override
          public void run() {
            runSequenceStep(gen, stepTypes, stepConstants, stepDelaysMs, 0);
          }
        },
        _sequenceToken,
        SystemClock.uptimeMillis());
    return true;
  }

  public boolean reject() {
    return performIfSupported(Build.VERSION_CODES.R, HapticFeedbackConstants.REJECT);
  }

  // --- API 34 (U) ---
  public boolean segmentFrequentTick() {
    return performIfSupported(Build.VERSION_CODES.UPSIDE_DOWN_CAKE, HapticFeedbackConstants.SEGMENT_FREQUENT_TICK);
  }

  public boolean segmentTick() {
    return performIfSupported(Build.VERSION_CODES.UPSIDE_DOWN_CAKE, HapticFeedbackConstants.SEGMENT_TICK);
  }

  /**
   * 再生中の列を停止し、予約済みのステップを無効化する。
   */
  public void stopSequence() {
    // The generation bump stops steps that removal cannot reach, such as one already taken off the
    // queue.
    _sequenceGeneration++;
    _handler.removeCallbacksAndMessages(_sequenceToken);
  }

  public boolean textHandleMove() {
    return performIfSupported(Build.VERSION_CODES.O_MR1, HapticFeedbackConstants.TEXT_HANDLE_MOVE);
  }

  public boolean toggleOff() {
    return performIfSupported(Build.VERSION_CODES.UPSIDE_DOWN_CAKE, HapticFeedbackConstants.TOGGLE_OFF);
  }

  public boolean toggleOn() {
    return performIfSupported(Build.VERSION_CODES.UPSIDE_DOWN_CAKE, HapticFeedbackConstants.TOGGLE_ON);
  }

  // --- API 7 ---
  public boolean virtualKey() {
    return performIfSupported(Build.VERSION_CODES.ECLAIR_MR1, HapticFeedbackConstants.VIRTUAL_KEY);
  }

  public boolean virtualKeyRelease() {
    return performIfSupported(Build.VERSION_CODES.O_MR1, HapticFeedbackConstants.VIRTUAL_KEY_RELEASE);
  }
}
