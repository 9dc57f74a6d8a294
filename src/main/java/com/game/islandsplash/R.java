package com.game.islandsplash;

public final class R {
    private R() {}
}
