// Stand-in for Firebase's FirebaseApp: initializeApp hands back an app and keeps nothing.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
