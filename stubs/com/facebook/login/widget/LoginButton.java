// Stand-in for the Facebook SDK's LoginButton: a button whose click starts the Facebook login
// screen for a result; the registered callback hears the answer through the CallbackManager.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * A click sends a plain intent with action "com.facebook.login.LOGIN" for a result instead of
 * running the SDK's login flow; permissions only ride along as an extra.
 */
public class LoginButton extends Button {

    private String[] permissions = new String[0];

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> startLogin());
    }

    public void setPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> LoginManager.getInstance().onActivityResult(resultCode, data, callback));
    }

    private void startLogin() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Intent intent = new Intent("com.facebook.login.LOGIN");
        intent.putExtra("permissions", permissions);
        ((Activity) context).startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }
}
