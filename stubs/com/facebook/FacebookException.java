// Stand-in for the Facebook SDK: FacebookException (written from Share.java's calls; no real source recalled).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
