// Stand-in for Firebase Auth's AuthCredential: what a provider's sign-in gave (its provider id and
// token); FirebaseAuth makes the account from it.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
