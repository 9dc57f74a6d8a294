package com.welsarix.vibration;

public final class R {
    private R() {
    }
}
