// Stand-in for the Facebook SDK: FacebookCallback (written from Share.java's calls; no real source recalled).
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
