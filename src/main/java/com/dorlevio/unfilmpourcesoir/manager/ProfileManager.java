/*
 * Caches the signed-in user's profile and syncs it with the Firestore document profile/<userId>.
 * retrieveProfile() loads the document into the fields. The update methods write only the given
 * keys, using merge, and leave the local fields unchanged. Each of these methods returns a Single
 * that fails with "no data" when SessionManager reports no login. The getters fill in defaults for
 * values that were never loaded, and clearAll() restores those defaults.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import android.text.TextUtils;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.dorlevio.unfilmpourcesoir.helper.DocumentFSHelper;
import com.dorlevio.unfilmpourcesoir.helper.StringHelper;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class ProfileManager {

    private static ProfileManager sInstance;

    private String pseudo;
    private int avatarId = 3;//default avatar image
    private boolean isPremium;
    private String fcmToken;
    /**
     * Null means the stored profile had no such field; the matching getter then returns a default.
     */
    private Boolean popularityFirst;
    private Boolean notificationEnabled;
    private Boolean adultEnabled;

    private ProfileManager() {
    }

    public static ProfileManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProfileManager();
        }
        return sInstance;
    }

    /**
     * Sends only pseudo and avatarId; the three preference values are null, so they are not
     * written.
     */
    public Single<Boolean> updateProfile(String pseudo, int avatarId) {
        return updateProfile(pseudo, avatarId, null, null, null);
    }

    /**
     * Passes null and -1, so the stored pseudo and avatarId stay untouched and only the given
     * preferences are written.
     */
    public Single<Boolean> updateProfile(Boolean popularityFirst, Boolean notificationEnabled, Boolean adultEnabled) {
        return updateProfile(null, -1, popularityFirst, notificationEnabled, adultEnabled);
    }

    /**
     * Null arguments and avatarId -1 mean "leave unchanged": with SetOptions.merge only the keys
     * put in the map are overwritten. For example, (null, 5, null, true, null) writes userId,
     * avatarId 5, notificationEnabled true and, if one is known, fcmToken.
     */
    public Single<Boolean> updateProfile(String pseudo, int avatarId, Boolean popularityFirst, Boolean notificationEnabled, Boolean adultEnabled) {
        return Single.create(emitter -> {
            // The check runs when the Single is subscribed, not when it is created, so the login
            // state at subscription time decides the outcome.
            if (SessionManager.getInstance().isLogged()) {
                final String userId = SessionManager.getInstance().getUserId();
                Map<String, Object> data = new HashMap<>();
                data.put("userId", userId);

                if(pseudo != null){
                    data.put("pseudo", pseudo);
                }
                if(avatarId != -1){
                    data.put("avatarId", avatarId);
                }
                if(popularityFirst != null){
                    data.put("popularityFirst", popularityFirst);
                }
                if(notificationEnabled != null){
                    data.put("notificationEnabled", notificationEnabled);
                }
                if(adultEnabled != null){
                    data.put("adultEnabled", adultEnabled);
                }

                //send the current FCM token along with the profile when one is known
                if (!TextUtils.isEmpty(getInstance().getFcmToken())) {
                    data.put("fcmToken", getInstance().getFcmToken());
                }

                // merge keeps every document field that is not in the map.
                FirebaseFirestore.getInstance()
                        .collection("profile")
                        .document(userId)
                        .set(data, SetOptions.merge())
                        .addOnSuccessListener(aVoid -> emitter.onSuccess(true))
                        .addOnFailureListener(emitter::onError);
            } else {
                emitter.onError(new Exception("no data"));
            }
        });
    }

    /**
     * Writes the premium flag and its type, but does not update the cached isPremium field.
     */
    public Single<Boolean> updatePremium(boolean isPremium, String type) {
        return Single.create(emitter -> {
            if (SessionManager.getInstance().isLogged()) {
                final String userId = SessionManager.getInstance().getUserId();
                Map<String, Object> data = new HashMap<>();
                data.put("userId", userId);
                data.put("isPremium", isPremium);
                data.put("premiumType", type);
                // The timestamp is filled in by the Firestore server, not taken from the device
                // clock.
                data.put("timestamp", FieldValue.serverTimestamp());

                FirebaseFirestore.getInstance()
                        .collection("profile")
                        .document(userId)
                        .set(data, SetOptions.merge())
                        .addOnCompleteListener(task -> emitter.onSuccess(true))
                        .addOnFailureListener(emitter::onError);
            } else {
                emitter.onError(new Exception("no data"));
            }
        });
    }

    /**
     * Writes the token, provider and language into the profile. It does not store the token
     * locally, so getFcmToken() may still return an older value.
     */
    public Single<Boolean> updateFcmTokenLgProvider(String token, String provider, String language) {
        return Single.create(emitter -> {
            if (SessionManager.getInstance().isLogged()) {
                final String userId = SessionManager.getInstance().getUserId();
                Map<String, Object> data = new HashMap<>();
                data.put("userId", userId);
                data.put("fcmToken", token);
                data.put("provider", provider);
                data.put("language", language);

                FirebaseFirestore.getInstance()
                        .collection("profile")
                        .document(userId)
                        .set(data, SetOptions.merge())
                        .addOnSuccessListener(aVoid -> emitter.onSuccess(true))
                        .addOnFailureListener(emitter::onError);
            } else {
                emitter.onError(new Exception("no data"));
            }
        });
    }

    /**
     * Succeeds once the fields have been overwritten from the stored document, so subscribers can
     * read the getters right afterwards.
     */
    public Single<Boolean> retrieveProfile() {
        return Single.create(emitter -> {
            if (SessionManager.getInstance().isLogged()) {

                FirebaseFirestore.getInstance()
                        .collection("profile")
                        .document(SessionManager.getInstance().getUserId())
                        .get()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                ProfileManager.this.pseudo = DocumentFSHelper.getStringField(task.getResult().getData(), "pseudo");
                                // A missing avatarId falls back to the same default, 3, used by
                                // the field initializer and clearAll().
                                ProfileManager.this.avatarId = DocumentFSHelper.isFieldExists(task.getResult().getData(), "avatarId") ?
                                        DocumentFSHelper.getIntField(task.getResult().getData(), "avatarId") : 3;
                                ProfileManager.this.isPremium = DocumentFSHelper.getBoolean(task.getResult().getData(), "isPremium");
                                ProfileManager.this.fcmToken = DocumentFSHelper.getStringField(task.getResult().getData(), "fcmToken");
                                // Missing preferences are stored as null, not false, so
                                // isPopularityFirst() and isNotificationEnabled() still return
                                // their default of true.
                                ProfileManager.this.popularityFirst = DocumentFSHelper.isFieldExists(task.getResult().getData(), "popularityFirst") ?
                                        DocumentFSHelper.getBoolean(task.getResult().getData(), "popularityFirst") : null;
                                ProfileManager.this.notificationEnabled = DocumentFSHelper.isFieldExists(task.getResult().getData(), "notificationEnabled") ?
                                        DocumentFSHelper.getBoolean(task.getResult().getData(), "notificationEnabled") : null;
                                ProfileManager.this.adultEnabled = DocumentFSHelper.isFieldExists(task.getResult().getData(), "adultEnabled") ?
                                        DocumentFSHelper.getBoolean(task.getResult().getData(), "adultEnabled") : null;

                                emitter.onSuccess(true);
                            } else {
                                emitter.onError(task.getException());
                            }
                        });
            } else {
                emitter.onError(new Exception("no data"));
            }
        });
    }

    /**
     * Returns the stored pseudo if it is non-empty. Otherwise, for a logged-in user, it builds one
     * from the part of the email before the first '@', passed through
     * StringHelper.firstLetterToUpper. With no login and no stored pseudo it returns an empty
     * string.
     */
    public String getPseudo() {
        String loggedPseudo = "";

        if (SessionManager.getInstance().isLogged()
                && !TextUtils.isEmpty(SessionManager.getInstance().getCurrentFirebaseUser().getEmail())
                && SessionManager.getInstance().getCurrentFirebaseUser().getEmail().contains("@")) {
            loggedPseudo = SessionManager.getInstance().getCurrentFirebaseUser().getEmail().split("@")[0];
        }

        return !TextUtils.isEmpty(pseudo) ? pseudo : SessionManager.getInstance().isLogged() ? StringHelper.firstLetterToUpper(loggedPseudo) : "";
    }

    public void setPseudo(String pseudo) {
        this.pseudo = StringHelper.firstLetterToUpper(pseudo);
    }

    public int getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    /**
     * A cached premium flag counts only while a user is logged in.
     */
    public boolean isPremium() {
        return SessionManager.getInstance().isLogged() && isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    /**
     * Resets the fields to the same defaults used before any profile is loaded. pseudo becomes an
     * empty string rather than null, which getPseudo() treats the same way.
     */
    public void clearAll() {
        this.pseudo = "";
        this.avatarId = 3;
        this.isPremium = false;
        this.fcmToken = null;
        this.popularityFirst = null;
        this.adultEnabled = null;
        this.notificationEnabled = null;
    }

    /**
     * Defaults to true when no preference is known. FiltersManager reads this once, on its first
     * construction, to choose its sort key.
     */
    public boolean isPopularityFirst() {
        return this.popularityFirst != null ? this.popularityFirst : true;
    }

    public void setPopularityFirst(boolean popularityFirst) {
        this.popularityFirst = popularityFirst;
    }

    public boolean isAdultEnabled() {
        return this.adultEnabled != null ? this.adultEnabled : false;
    }

    public void setAdultEnabled(boolean adultEnabled) {
        this.adultEnabled = adultEnabled;
    }

    public boolean isNotificationEnabled() {
        return this.notificationEnabled != null ? this.notificationEnabled : true;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    /**
     * Falls back to the token saved in shared preferences under SharedManager.FCM_TOKEN, and
     * returns an empty string if neither is set.
     */
    public String getFcmToken() {
        return !TextUtils.isEmpty(fcmToken) ? fcmToken : SharedManager.getInstance().getSharedPref().getString(SharedManager.FCM_TOKEN, "");
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
