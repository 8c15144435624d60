/*
 * Wraps FirebaseAuth as a single instance. A user counts as signed in exactly when FirebaseAuth
 * has a current user. logout also clears the data held by FavoriteManager and ProfileManager.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class SessionManager {
    private static SessionManager sInstance;

    private FirebaseAuth mAuth;

    private SessionManager() {
        mAuth = FirebaseAuth.getInstance();
    }

    public static SessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    public String getUserId() {
        // Gives null when nobody is signed in, so callers must expect a null id.
        return isLogged() ? getCurrentFirebaseUser().getUid() : null;
    }

    public void logout() {
        mAuth.signOut();
        FavoriteManager.getInstance().clearAll();
        ProfileManager.getInstance().clearAll();
    }

    public FirebaseUser getCurrentFirebaseUser() {
        return mAuth.getCurrentUser();
    }

    public boolean isLogged() {
        return mAuth.getCurrentUser() != null;
    }
}
