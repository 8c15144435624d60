// Stand-in for Firebase Auth (firebase-auth is not served; a sign-in service is not rebuilt):
// local e-mail/password accounts kept in memory and the signed-in user. The stand-in sign-in
// screen (com.firebase.ui.auth.SignInActivity) signs in or creates accounts through it; a test
// may call createUserWithEmailAndPassword, which signs the new account in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    public static final String ERROR_USER_NOT_FOUND = "ERROR_USER_NOT_FOUND";
    public static final String ERROR_WRONG_PASSWORD = "ERROR_WRONG_PASSWORD";
    public static final String ERROR_EMAIL_ALREADY_IN_USE = "ERROR_EMAIL_ALREADY_IN_USE";
    public static final String ERROR_INVALID_EMAIL = "ERROR_INVALID_EMAIL";
    public static final String ERROR_WEAK_PASSWORD = "ERROR_WEAK_PASSWORD";

    private static FirebaseAuth sInstance;

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) sInstance = new FirebaseAuth();
        return sInstance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<FirebaseUser> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email.trim().toLowerCase(Locale.ROOT));
        if (user == null) return Tasks.forException(new Exception(ERROR_USER_NOT_FOUND));
        if (!user.password.equals(password)) return Tasks.forException(new Exception(ERROR_WRONG_PASSWORD));
        currentUser = user;
        return Tasks.forResult(user);
    }

    public synchronized Task<FirebaseUser> createUserWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (!key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Tasks.forException(new Exception(ERROR_INVALID_EMAIL));
        if (accounts.containsKey(key)) return Tasks.forException(new Exception(ERROR_EMAIL_ALREADY_IN_USE));
        if (password == null || password.length() < 6) return Tasks.forException(new Exception(ERROR_WEAK_PASSWORD));
        currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), key, password);
        accounts.put(key, currentUser);
        return Tasks.forResult(currentUser);
    }

    synchronized void remove(FirebaseUser user) {
        accounts.remove(user.getEmail());
        if (currentUser == user) currentUser = null;
    }

    /** For tests: forgets every account and signs out. */
    public static synchronized void resetForTests() {
        getInstance().accounts.clear();
        sInstance.currentUser = null;
    }
}
