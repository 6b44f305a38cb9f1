// Stand-in for the Facebook SDK's LoginManager: turns the Facebook login screen's answer into a
// login result and keeps the signed-in token until logOut. The answer is the result's extras
// "id", "email", "displayName" (and "photoUrl"); nothing is checked.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class LoginManager {

    private static LoginManager instance;

    private AccessToken currentAccessToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        currentAccessToken = null;
    }

    public boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
            currentAccessToken = new AccessToken(token(data));
            callback.onSuccess(new LoginResult(currentAccessToken));
        } else {
            callback.onError(new FacebookException("The Facebook login screen gave no account"));
        }
        return true;
    }

    /** The access token: an unsigned JWT whose claims are the answer's extras. */
    private static String token(Intent answer) {
        try {
            JSONObject claims = new JSONObject();
            claims.put("sub", answer.getStringExtra("id"));
            claims.put("email", answer.getStringExtra("email"));
            claims.put("name", answer.getStringExtra("displayName"));
            claims.put("picture", answer.getStringExtra("photoUrl"));
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + ".";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
