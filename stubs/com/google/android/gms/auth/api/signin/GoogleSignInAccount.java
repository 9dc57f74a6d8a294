// Stand-in for Google sign-in (Play services auth): a signed-in account with its ID token.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * Serializable here; the library's account is Parcelable.
 */
public class GoogleSignInAccount implements Serializable {
    private final String idToken;
    private final long expirationTimeMillis;

    GoogleSignInAccount(String idToken, long expirationTimeMillis) {
        this.idToken = idToken;
        this.expirationTimeMillis = expirationTimeMillis;
    }

    public String getIdToken() {
        return idToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expirationTimeMillis;
    }
}
