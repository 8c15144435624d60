/*
 * Starts the FirebaseUI AuthUI sign-in screen with Facebook, email and Google providers, the app
 * logo and login theme, and terms and privacy links read from string resources. The result comes
 * back to the activity's onActivityResult tagged with RC_SIGN_IN.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import com.firebase.ui.auth.AuthUI;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;

import java.util.Arrays;
import java.util.List;

public class AuthHelper {

    /**
     * The two request codes differ, so an activity's onActivityResult can tell a logout result
     * from a sign-in result.
     */
    public static final int RC_LOGOUT = 321;
    public static final int RC_SIGN_IN = 123;

    public static void startAuth(BaseActivity activity) {
        // Choose authentication providers
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.FacebookBuilder().build(),
                new AuthUI.IdpConfig.EmailBuilder().build(),
                new AuthUI.IdpConfig.GoogleBuilder().build());

        // Smart Lock is turned off, so credentials are not offered from or saved to that store.
        activity.startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setIsSmartLockEnabled(false)
                        .setLogo(R.drawable.icon_2)
                        .setTheme(R.style.FirebaseLoginTheme)
                        .setTosAndPrivacyPolicyUrls(activity.getString(R.string.tos_url), activity.getString(R.string.privacy_url))
                        .build(),
                RC_SIGN_IN);
    }
}
