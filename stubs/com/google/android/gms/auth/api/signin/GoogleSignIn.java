// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth). The sign-in screen is an
// activity started for a result; the user's answer is that result's extras "id", "email",
// "displayName" (and "photoUrl"), from which the account is made. Nothing is checked.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
        String id = data.getStringExtra("id");
        String email = data.getStringExtra("email");
        String name = data.getStringExtra("displayName");
        String photo = data.getStringExtra("photoUrl");
        // The served play-services-base builds an account only through this factory (id, idToken,
        // email, displayName, givenName, familyName, photoUrl, expiry in seconds, obfuscated id, scopes).
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, idToken(id, email, name, photo), email, name,
                null, null, photo == null ? null : Uri.parse(photo),
                System.currentTimeMillis() / 1000 + 3600, id, new HashSet<Scope>());
        return Tasks.forResult(account);
    }

    /** An unsigned JWT carrying the account's claims, as the ID token Google issues. */
    private static String idToken(String id, String email, String name, String photo) {
        try {
            JSONObject claims = new JSONObject();
            claims.put("iss", "accounts.google.com");
            claims.put("sub", id);
            claims.put("email", email);
            claims.put("name", name);
            claims.put("picture", photo);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + ".";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
