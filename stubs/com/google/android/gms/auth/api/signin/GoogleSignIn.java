// Stand-in for Google sign-in (Play services auth): nobody is signed in until a sign-in result carries an account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.account";
    private static final int SIGN_IN_CANCELLED = 12501;

    /** Set by a sign-in result that carries an account, cleared by signOut. */
    static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    /** Test hook: the result intent of a sign-in that ended with this account. */
    public static Intent signInResultForTest(String idToken, long expirationTimeMillis) {
        return new Intent().putExtra(EXTRA_ACCOUNT, new GoogleSignInAccount(idToken, expirationTimeMillis));
    }

    /** Test hook: nobody is signed in again. */
    public static void resetForTest() {
        lastSignedInAccount = null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Held only in memory; Play services keeps the signed-in account across app restarts.
        return lastSignedInAccount;
    }

    /** A result without an account is a cancelled sign-in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getSerializableExtra(EXTRA_ACCOUNT, GoogleSignInAccount.class);
        if (account == null) {
            // Every result without an account maps to 12501; the library reports the status that
            // the result carries.
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "Sign-in was cancelled"));
        }
        lastSignedInAccount = account;
        return new Task<>(account, null);
    }
}
