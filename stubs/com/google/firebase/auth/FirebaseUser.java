// Stand-in for Firebase Auth's FirebaseUser: the signed-in account, made from what the
// provider's sign-in gave. Its provider data lists Firebase's own entry first, then the provider's.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;
    private final String provider;

    FirebaseUser(String uid, String displayName, String email, Uri photoUrl, String provider) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.provider = provider;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** No provider here gives a phone number. */
    public String getPhoneNumber() {
        return null;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public List<? extends UserInfo> getProviderData() {
        UserInfo providerEntry = () -> provider;
        return Arrays.asList(this, providerEntry);
    }
}
