// Stand-in for the Facebook SDK: Sharer (written from Share.java's calls; no real source recalled).
package com.facebook.share;

public interface Sharer {

    /** Outcome of a completed share; Share.java reads nothing from it. */
    class Result {
    }
}
