package com.welsarix.gestureexclusion;

public final class R {
    private R() {
    }
}
