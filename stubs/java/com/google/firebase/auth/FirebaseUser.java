// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served; a sign-in service is not
// rebuilt): one local e-mail/password account of the FirebaseAuth stand-in, provider "password".
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final String email;
    String password;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public List<String> getProviders() {
        return Collections.singletonList("password");
    }

    /** Succeeds only with this account's e-mail and current password. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        if (!email.equalsIgnoreCase(credential.email) || !password.equals(credential.password)) {
            return Tasks.forException(new Exception(FirebaseAuth.ERROR_WRONG_PASSWORD));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String newPassword) {
        if (newPassword == null || newPassword.length() < 6) {
            return Tasks.forException(new Exception(FirebaseAuth.ERROR_WEAK_PASSWORD));
        }
        password = newPassword;
        return Tasks.forResult(null);
    }

    /** Removes the account and signs it out. */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().remove(this);
        return Tasks.forResult(null);
    }
}
