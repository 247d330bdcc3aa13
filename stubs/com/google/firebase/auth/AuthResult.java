// Stand-in for Firebase Auth's AuthResult: the outcome of a successful sign-in, naming its user.
package com.google.firebase.auth;

public final class AuthResult {

    final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }
}
