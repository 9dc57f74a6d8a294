/*
 * Drives the device vibrator from int or long timing arrays, single durations and lists of
 * boundary times. The constructor resolves one Vibrator, and the playing and stopping methods do
 * nothing when it is null or reports no vibrator. Waveform calls pass timings and amplitudes
 * straight to VibrationEffect on API 26 and later. playPatternFromArrays first folds segments into
 * an off/on timeline through buildLegacyAlternatingPattern, then plays it through
 * playLegacyAlternatingPattern, which may hand a single pulse to vibrateOneShotMillis. Below API
 * 26, the array-based Vibrator calls are used instead.
 */
package com.welsarix.vibration;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import java.util.ArrayList;

/**
 * Unity Android プラグイン向けの振動 API (パターン・ワンショット)。
 * {@link #vibrateOneShotMillis(int)} / {@link #playWaveformFromArrays} /
 * {@link #playPatternFromArrays} / {@link #playMaximumAmplitudePattern} ほか順次振動を提供する。
 * View のハプティックフィードバックは {@link ViewHapticBridge} 側。
 */
public class VibratorBridge {
  /**
   * Null when the system service is unavailable; because the field is final, a bridge without a
   * vibrator stays that way.
   */
  private final Vibrator vibrator;

  /**
   * Vibrator を取得するのみ。{@link android.content.Context} は非 null である前提で扱う。
   */
  public VibratorBridge(Context context) {
    // API 31 and later use VibratorManager's default vibrator; older levels cast the vibrator
    // service after an instanceof check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      VibratorManager m = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
      vibrator = m != null ? m.getDefaultVibrator() : null;
    } else {
      Object o = context.getSystemService(Context.VIBRATOR_SERVICE);
      vibrator = (o instanceof Vibrator) ? (Vibrator) o : null;
    }
  }

  /** 並びを「先頭休止, 振動, 休止, …」の交互パターンに直す（同種の隣接区間はマージ、各区間は 10000ms で頭打ち） */
  private static long[] buildLegacyAlternatingPattern(int[] timingsMilliseconds, int[] amplitudes) {
    // Folds segments with three states: st 0 collects leading silence into pLead, st 1 extends the
    // current on run and st 2 the current off run, and each switch of state appends a new entry.
    // Example: timings {50, 100, 30, 0, 200, 40} with amplitudes {0, 255, 128, 255, 0, 0} give
    // pLead 50, on [130], off [240] and the timeline {50, 130, 240}.
    ArrayList<Long> onLengths = new ArrayList<>();
    ArrayList<Long> offLengths = new ArrayList<>();
    int st = 0;
    long pLead = 0L;

    for (int i = 0; i < timingsMilliseconds.length; i++) {
      // The mask reads the int as unsigned, so -1 becomes 4294967295 and is then capped to 10000;
      // only an exact 0 is skipped by the next check.
      long d = timingsMilliseconds[i] & 0xFFFFFFFFL;
      if (d <= 0L) continue;
      if (d > 10000L) {
        d = 10000L;
      }
      // Amplitude size is discarded here; any value of 0 or below counts as off.
      boolean isOn = amplitudes[i] > 0;

      if (st == 0) {
        if (!isOn) {
          pLead += d;
        } else {
          onLengths.add(d);
          st = 1;
        }
      } else if (st == 1) {
        if (isOn) {
          int last = onLengths.size() - 1;
          onLengths.set(last, onLengths.get(last) + d);
        } else {
          offLengths.add(d);
          st = 2;
        }
      } else {
        if (!isOn) {
          int last = offLengths.size() - 1;
          offLengths.set(last, offLengths.get(last) + d);
        } else {
          onLengths.add(d);
          st = 1;
        }
      }
    }

    // Input that never turns on returns null, which the caller treats as nothing to play.
    if (onLengths.isEmpty()) {
      return null;
    }

    // The timeline always opens with the lead pause, even when it is 0, then interleaves on and
    // off runs. Its length is odd when the input ends in silence and even when it ends vibrating.
    ArrayList<Long> timeline = new ArrayList<>();
    timeline.add(pLead);
    for (int k = 0; k < onLengths.size(); k++) {
      timeline.add(onLengths.get(k));
      if (k < offLengths.size()) {
        timeline.add(offLengths.get(k));
      }
    }

    long[] legacy = new long[timeline.size()];
    for (int i = 0; i < timeline.size(); i++) {
      legacy[i] = timeline.get(i);
    }
    return legacy;
  }

  /**
   * The only caller has already checked that a vibrator exists, so the vibrator field is not
   * re-checked here.
   */
  private void playLegacyAlternatingPattern(long[] legacyPattern, int repeat) {
    if (legacyPattern == null || legacyPattern.length < 2) {
      return;
    }
    // 繰り返しなしの {休止成分0, 振動 d} の形だけワンショットへ
    if (legacyPattern.length == 2 && legacyPattern[0] == 0L && repeat < 0) {
      vibrateOneShotMillis((int) Math.min(legacyPattern[1], 10000L));
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      VibrationEffect effect = VibrationEffect.createWaveform(legacyPattern, repeat);
      vibrator.vibrate(effect);
    } else {
      vibrator.vibrate(legacyPattern, repeat);
    }
  }

  /**
   * @param repeat {@link VibrationEffect#createWaveform} と同様。
   * @param timings 各セグメントの時間 (ms, 符号なし 32bit として解釈)。
   * @param amplitudes 各セグメントの振幅。0 は無振動。{@code timings} と同じ長さ。
   */
  public void playWaveformFromArrays(int[] timings, int[] amplitudes, int repeat) {
    if (timings == null || amplitudes == null || timings.length != amplitudes.length) {
      return;
    }
    if (timings.length == 0) {
      return;
    }
    long[] lt = new long[timings.length];
    for (int i = 0; i < timings.length; i++) {
      // Same unsigned reading as the legacy builder, but with no 10000 ms cap on this path.
      lt[i] = timings[i] & 0xFFFFFFFFL;
    }
    playWaveformFromArraysLong(lt, amplitudes, repeat);
  }

  /**
   * タイミングを long (ms) で受け取る版。
   */
  public void playWaveformFromArrays(long[] timingsMillis, int[] amplitudes, int repeat) {
    playWaveformFromArraysLong(timingsMillis, amplitudes, repeat);
  }

  private void playWaveformFromArraysLong(long[] timingsMillis, int[] amplitudes, int repeat) {
    if (vibrator == null || !vibrator.hasVibrator() || timingsMillis == null || amplitudes == null) {
      return;
    }
    if (timingsMillis.length != amplitudes.length) {
      return;
    }
    if (timingsMillis.length == 0) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      VibrationEffect effect = VibrationEffect.createWaveform(
              timingsMillis, amplitudes, repeat);
      vibrator.vibrate(effect);
    } else {
      // Below API 26 the amplitudes are dropped, and the legacy call reads the timings as
      // alternating wait/vibrate durations.
      long[] l = new long[timingsMillis.length];
      System.arraycopy(timingsMillis, 0, l, 0, timingsMillis.length);
      vibrator.vibrate(l, repeat);
    }
  }

  public boolean hasVibrator() {
    return vibrator != null && vibrator.hasVibrator();
  }

  public boolean hasAmplitudeControl() {
    // hasAmplitudeControl exists only from API 26, so the level check must run first.
    return vibrator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && vibrator.hasAmplitudeControl();
  }

  public boolean areVibrationEffectsSupported() {
    // Reflects only the OS level, not whether a vibrator is present.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  /**
   * 境界時刻 (秒) の列から各区間の長さ (ms) を求め、
   * {@link VibrationEffect#createWaveform(long[], int)} で振動と休止を交互に 1 回鳴らす。
   *
   * @param timeSecAtFrameBoundaries 区間の境界時刻 (秒)。2 要素以上。
   */
  public void playMaximumAmplitudePattern(float[] timeSecAtFrameBoundaries) {
    if (vibrator == null || !vibrator.hasVibrator()) {
      return;
    }
    if (timeSecAtFrameBoundaries == null || timeSecAtFrameBoundaries.length <= 1) {
      return;
    }
    // DT: 先頭は休止 0、以後は各境界の差
    long[] dtMillis = new long[timeSecAtFrameBoundaries.length];
    dtMillis[0] = 0L;
    for (int j = 1; j < timeSecAtFrameBoundaries.length; j++) {
      // Example: boundaries {0.0, 0.25, 0.5, 1.0} give {0, 250, 250, 500}, meaning no lead pause,
      // vibrate 250, pause 250, vibrate 500. The long cast truncates toward zero.
      dtMillis[j] = (long) (1000.0f * (timeSecAtFrameBoundaries[j] - timeSecAtFrameBoundaries[j - 1]));
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Only timings are passed, with repeat -1, so the pattern plays once.
        VibrationEffect effect = VibrationEffect.createWaveform(dtMillis, -1);
        vibrator.vibrate(effect);
    } else {
      vibrator.vibrate(dtMillis, -1);
    }
  }

  /** 既定振幅・繰り返しなし。ms 単位 (上限 10000)。 */
  public void vibrateOneShotMillis(int durationMillis) {
    if (vibrator == null || !vibrator.hasVibrator() || durationMillis <= 0) {
      return;
    }
    // Capped at 10 s.
    durationMillis = Math.min(durationMillis, 10000);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      VibrationEffect effect = VibrationEffect.createOneShot(
          durationMillis,
          VibrationEffect.DEFAULT_AMPLITUDE
      );
      vibrator.vibrate(effect);
    } else {
      vibrator.vibrate(durationMillis);
    }
  }

  public void stopPattern() {
    if (vibrator != null && vibrator.hasVibrator()) {
      // Cancels whatever this vibrator is playing, whether it came from a pattern, a waveform or a
      // one-shot call.
      vibrator.cancel();
    }
  }

  /**
   * タイミング + 振幅の並び。振幅 0 以下を休止、正を振動として扱い、
   * 休止・振動の交互パターンにまとめて再生する。{@code timings} と
   * {@code amplitudes} は同じ長さ。
   *
   * @param repeat まとめた後のパターン上のループ開始インデックス、1 回ならば -1。
   */
  public void playPatternFromArrays(int[] timingsMilliseconds, int[] amplitudes, int repeat) {
    if (timingsMilliseconds == null || amplitudes == null
        || timingsMilliseconds.length != amplitudes.length) {
      return;
    }
    if (timingsMilliseconds.length == 0 || vibrator == null || !vibrator.hasVibrator()) {
      return;
    }
    long[] legacy = buildLegacyAlternatingPattern(timingsMilliseconds, amplitudes);
    if (legacy == null || legacy.length < 2) {
      return;
    }
    // repeat indexes the merged timeline, not the input arrays: in the builder's example, 1 loops
    // from the 130 ms on entry.
    playLegacyAlternatingPattern(legacy, repeat);
  }
}
