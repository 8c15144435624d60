// Stand-in for Firebase Auth's AuthCredential (firebase-auth is not served): the e-mail and
// password that FirebaseUser.reauthenticate checks against the local account.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
