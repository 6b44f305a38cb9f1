// Stand-in for Firebase Auth's UserInfo: one identity of a user, named by its provider id.
package com.google.firebase.auth;

public interface UserInfo {

    String getProviderId();
}
