package com.welsarix.collect;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int ic_launcher_background = 0x7f0700af;

    private drawable() {}
  }
}
