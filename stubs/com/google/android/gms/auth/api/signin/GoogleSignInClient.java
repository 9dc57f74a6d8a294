// Stand-in for Google sign-in (Play services auth): opens the sign-in screen and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The sign-in screen's request carries what the options ask for. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("serverClientId", options.serverClientId);
    }

    public Task<Void> signOut() {
        // Clears at once and returns a finished task; the library's sign-out completes
        // asynchronously.
        GoogleSignIn.lastSignedInAccount = null;
        return new Task<>(null, null);
    }
}
