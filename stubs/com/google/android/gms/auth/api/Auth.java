// Stand-in for Play services' Auth: Google sign-in is an activity started for a result with the
// intent of getSignInIntent (action ACTION_SIGN_IN). A result Intent carrying EXTRA_ID (the Google
// user id; EXTRA_ID_TOKEN is its id token, optional) is a success; any other, null included, a failure.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stub.SIGN_IN";
    public static final String EXTRA_ID = "google_id";
    public static final String EXTRA_ID_TOKEN = "google_id_token";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {

        private SignInApi() {
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            if (client.getOptions(GOOGLE_SIGN_IN_API) == null) {
                throw new IllegalStateException("The client was not built with Auth.GOOGLE_SIGN_IN_API");
            }
            return new Intent(ACTION_SIGN_IN);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra(EXTRA_ID);
            if (TextUtils.isEmpty(id)) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN)));
        }
    }
}
