// Stand-in for Play services' GoogleSignInAccount: the Google user id and id token a sign-in
// returned.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    /** Null when the sign-in answered no id token. */
    public String getIdToken() {
        return idToken;
    }
}
