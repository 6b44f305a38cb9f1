// Stand-in for the Facebook SDK's LoginManager: turns the Facebook login screen's answer into a
// login result and keeps the signed-in token until logOut. The answer is the result's extras
// "id", "email", "displayName" (and "photoUrl"); nothing is checked.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.google.firebase.auth.FirebaseAuth;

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
            currentAccessToken = new AccessToken(FirebaseAuth.token(data));
            callback.onSuccess(new LoginResult(currentAccessToken));
        } else {
            callback.onError(new FacebookException("The Facebook login screen gave no account"));
        }
        return true;
    }

}
