// Stand-in for Firebase Auth's FirebaseUser: the user signed in with a credential.
package com.google.firebase.auth;

public final class FirebaseUser {

    FirebaseUser() {
    }
}
