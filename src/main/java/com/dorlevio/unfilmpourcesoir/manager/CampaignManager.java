/*
 * Records per-device campaign events in Firestore through a lazily created shared instance. Each
 * method merges one true flag into campaign/{campaignID}/users/{fcmToken} and does nothing when
 * ProfileManager has no token.
 */
package com.dorlevio.unfilmpourcesoir.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

public class CampaignManager
{
    private static CampaignManager sInstance = null;

    private CampaignManager(){

    }

    public static CampaignManager getInstance(){
        if(sInstance == null){
            sInstance = new CampaignManager();
        }
        return sInstance;
    }

    public void setNotificationOpened(String campaignID){
        // TextUtils.isEmpty also treats a null token as empty, so no write happens without a
        // token.
        if(!TextUtils.isEmpty(ProfileManager.getInstance().getFcmToken())){
            Map<String, Object> row = new HashMap<>();
            row.put("notificationOpened", true);

            // Merging keeps fields written earlier, so after both setNotificationOpened and
            // setShared the document holds both flags as true. The write is asynchronous, and this
            // method returns before it finishes.
            FirebaseFirestore.getInstance().collection("campaign")
                    .document(campaignID)
                    .collection("users")
                    .document(ProfileManager.getInstance().getFcmToken())
                    .set(row, SetOptions.merge())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        // The callback body is empty, so callers learn neither success nor
                        // failure.
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
        }
    }

    public void setShared(String campaignID){
        if(!TextUtils.isEmpty(ProfileManager.getInstance().getFcmToken())){
            Map<String, Object> row = new HashMap<>();
            row.put("shared", true);

            // Same document path and merge as setNotificationOpened; only the flag name differs.
            FirebaseFirestore.getInstance().collection("campaign")
                    .document(campaignID)
                    .collection("users")
                    .document(ProfileManager.getInstance().getFcmToken())
                    .set(row, SetOptions.merge())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                        }
                    });
        }
    }

}
