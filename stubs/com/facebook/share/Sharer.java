// Stand-in for the Facebook SDK: Sharer.
package com.facebook.share;

public interface Sharer {

    /** Outcome of a completed share; Share.java reads nothing from it. */
    class Result {
    }
}
