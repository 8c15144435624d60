// Stand-in for FirebaseUI's AuthUI (firebase-ui-auth cannot be resolved here and needs the
// unserved firebase-auth; a sign-in service is not rebuilt): its sign-in intent opens the plain
// stand-in SignInActivity, which signs in with e-mail and password through the FirebaseAuth
// stand-in whatever providers are asked for.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public class AuthUI {
    private static AuthUI sInstance;

    private AuthUI() {
    }

    public static synchronized AuthUI getInstance() {
        if (sInstance == null) sInstance = new AuthUI();
        return sInstance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** The stand-in offers e-mail sign-in only, whichever providers are configured. */
    public static class IdpConfig {

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public class SignInIntentBuilder {
        private int logo;
        private int theme;
        private String tosUrl;
        private String privacyPolicyUrl;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            this.tosUrl = tosUrl;
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public Intent build() {
            Context context;
            try {
                // The real builder takes the application from FirebaseApp; this one from the process.
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return new Intent(context, SignInActivity.class)
                    .putExtra(SignInActivity.EXTRA_LOGO, logo)
                    .putExtra(SignInActivity.EXTRA_THEME, theme)
                    .putExtra(SignInActivity.EXTRA_TOS_URL, tosUrl)
                    .putExtra(SignInActivity.EXTRA_PRIVACY_URL, privacyPolicyUrl);
        }
    }
}
