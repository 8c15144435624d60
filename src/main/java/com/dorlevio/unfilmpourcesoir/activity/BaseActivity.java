/*
 * Shared base for the app's single-fragment screens: it keeps one fragment in a container, shows
 * or hides an offline banner as connectivity changes, gates login-only and premium features behind
 * confirm dialogs, and finishes the sign-in flow. Subclasses pass their container id to the
 * constructor, then inflate a layout, assign mNoInternet and call replaceFragment in onCreate.
 * After a successful sign-in result, loadProfile, loadFavorite, notifyLoginIsDone and saveFCMToken
 * run in that order, each started from the previous step's callback. Fragment hooks are reached
 * through mFragment when it implements onLoggedFragment or onBackFragment.
 */
package com.dorlevio.unfilmpourcesoir.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.ConfirmDialogFragment;
import com.dorlevio.unfilmpourcesoir.helper.AuthHelper;
import com.dorlevio.unfilmpourcesoir.helper.LanguageHelper;
import com.dorlevio.unfilmpourcesoir.interfaces.onBackFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.onLoggedFragment;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.SessionManager;
import com.dorlevio.unfilmpourcesoir.manager.TrackManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BaseActivity extends AppCompatActivity {

    /**
     * Offline banner, null until a subclass binds it after inflating its layout, and cleared again
     * in onDestroy.
     */
    protected TextView mNoInternet;

    /**
     * The fragment now shown in the container. Login, logout, account and back events are
     * forwarded to it through instanceof checks.
     */
    protected Fragment mFragment;
    /**
     * One reference is shared by the login and premium popups, so showing either overwrites the
     * other's reference. Each popup's respond listener resets it to null.
     */
    ConfirmDialogFragment mNoLoggedDialog;

    int mContainerId;
    /**
     * Kept so that onDestroy unregisters the same callback that onCreate registered. It is set
     * only on Lollipop and later, matching the guard in onDestroy.
     */
    private ConnectivityManager manager;

    protected BaseActivity(int containerId) {
        mContainerId = containerId;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Network callbacks need API 21. On older releases the banner is refreshed only from
        // onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            manager.registerNetworkCallback(builder.build(), mNetworkCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.unregisterNetworkCallback(mNetworkCallback);
        }

        if (mNoLoggedDialog != null) {
            mNoLoggedDialog.dismiss();
            mNoLoggedDialog = null;
        }

        mNoInternet = null;
        mFragment = null;

    }

    /**
     * Removes the previously tracked fragment explicitly, then replaces whatever sits in
     * mContainerId, all in one transaction. commit schedules the change rather than running it at
     * once, but mFragment points at the new fragment immediately, so forwarded events target it
     * even before it is attached.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if (mFragment != null) {
            transaction.remove(mFragment);
        }

        mFragment = fragment;
        transaction.replace(mContainerId, mFragment);

        transaction.commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 123: sign-in flow request code
        if (resultCode == RESULT_OK && requestCode == AuthHelper.RC_SIGN_IN) {

            // The first provider id is sent as the login method. A user with no providers logs
            // nothing but still goes on to load the profile.
            if(SessionManager.getInstance().getCurrentFirebaseUser().getProviders().size() > 0) {
                TrackManager.getInstance().sendLogin(SessionManager.getInstance().getCurrentFirebaseUser().getProviders().get(0));
            }
            loadProfile();
        }

        // 321: result code reporting a logout
        if (resultCode == AuthHelper.RC_LOGOUT &&  mFragment instanceof onLoggedFragment) {
            ((onLoggedFragment) mFragment).logoutIsDone();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the banner each time the screen returns to the foreground. This catches
        // changes made while paused and covers releases that have no network callback.
        showNoInternet(!isNetworkAvailable());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears the image cache held by the Application, then asks the VM to collect garbage.
        Application.getInstance().clearPicassoCache();
        System.gc();
    }

    /**
     * If the profile fetch fails, the account update is skipped, but the favourites restore and
     * login notification still run. observeOn delivers both callbacks on the main thread, so the
     * fragment hooks can touch views.
     */
    private void loadProfile() {
        ProfileManager.getInstance().retrieveProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {

                    updateAccount();

                    loadFavorite();
                }, (error) -> {

                    loadFavorite();
                });
    }

    /**
     * Success and error do the same thing: the login is reported and the token saved whether or
     * not favourites were restored from the database.
     */
    private void loadFavorite() {
        FavoriteManager.getInstance().restoreFromDb()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {

                    notifyLoginIsDone();
                    saveFCMToken();
                }, (error) -> {

                    notifyLoginIsDone();
                    saveFCMToken();
                });
    }

    /**
     * Uploads the stored messaging token only when four conditions hold: the user is logged in,
     * the token is non-empty, and the Firebase user's provider list is non-null and non-empty. The
     * first provider and the device language are sent with it. Both the result and any error are
     * ignored.
     */
    public void saveFCMToken() {

        if (SessionManager.getInstance().isLogged() && !TextUtils.isEmpty(ProfileManager.getInstance().getFcmToken())
                && SessionManager.getInstance().getCurrentFirebaseUser().getProviders() != null && !SessionManager.getInstance().getCurrentFirebaseUser().getProviders().isEmpty()) {
            ProfileManager.getInstance().updateFcmTokenLgProvider(ProfileManager.getInstance().getFcmToken(), SessionManager.getInstance().getCurrentFirebaseUser().getProviders().get(0), LanguageHelper.getDeviceLanguage().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((result) -> {

                    }, (error) -> {

                    });
        }
    }

    private void notifyLoginIsDone() {
        if (mFragment instanceof onLoggedFragment) {
            ((onLoggedFragment) mFragment).loginIsDone();
        }
    }

    protected void updateAccount() {
        if (mFragment instanceof onLoggedFragment) {
            ((onLoggedFragment) mFragment).updateAccount();
        }
    }

    @Override
    public void onBackPressed() {
        // System back handling runs first, and the fragment is told afterwards. By then the
        // activity may already be finishing.
        super.onBackPressed();

        if (mFragment instanceof onBackFragment) {
            ((onBackFragment) mFragment).onBackPressed();
        }
    }

    /**
     * Passing -1 for every text id makes both popups fall back to their default strings.
     */
    public boolean canAccess(boolean isPremiumContent, boolean showPopup) {
        return canAccess(isPremiumContent, showPopup, -1);
    }

    /**
     * The single label id becomes the premium message. The premium title and both login texts stay
     * at -1, their defaults.
     */
    public boolean canAccess(boolean isPremiumContent, boolean showPopup, int labelResIdFeature) {
        return canAccess(isPremiumContent, showPopup, labelResIdFeature, -1, -1, -1);
    }

    /**
     * Checks login before premium. Not logged in returns false and may show the login popup.
     * Logged in on premium content returns true only for premium profiles, otherwise false with
     * the premium popup. Logged in on free content returns true. Example: canAccess(true, true)
     * for a logged-in non-premium user shows the premium popup with default strings and returns
     * false. With showPopup false, only the answer is returned.
     */
    public boolean canAccess(boolean isPremiumContent, boolean showPopup, int premiumMessageHeader, int premiumTitleHeader, int loginMessageHeader, int loginTitleHeader) {
        if (!SessionManager.getInstance().isLogged()) {
            if (showPopup) {
                showLoginPopup(loginMessageHeader, loginTitleHeader);
            }
            return false;
        } else if (isPremiumContent) {
            if (ProfileManager.getInstance().isPremium()) {
                return true;
            } else {
                if (showPopup) {
                    showPremiumPopup(premiumMessageHeader, premiumTitleHeader);
                }
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Each -1 id falls back to the default login title or message. Pressing the confirm button
     * starts the sign-in flow.
     */
    public void showLoginPopup(int messageHeader, int titleHeader) {
        mNoLoggedDialog = ConfirmDialogFragment.newInstance(getString(messageHeader == -1 ? R.string.require_login : messageHeader), getString(titleHeader == -1 ? R.string.login_required_title : titleHeader), getString(R.string.connection), getString(R.string.cancel), false);
        mNoLoggedDialog.setOnRespondListener((isYes) -> {
            if (isYes) {
                AuthHelper.startAuth(BaseActivity.this);
            }
            mNoLoggedDialog = null;
        });
        mNoLoggedDialog.show(getSupportFragmentManager().beginTransaction(), "DialogInfo");
    }

    /**
     * Same as showLoginPopup but with premium defaults. Confirming records a page open under the
     * PREMIUM name and opens the premium profile screen.
     */
    public void showPremiumPopup(int messageHeader, int titleHeader) {
        mNoLoggedDialog = ConfirmDialogFragment.newInstance(getString(messageHeader == -1 ? R.string.require_premium : messageHeader), getString(titleHeader == -1 ? R.string.premium_required_title : titleHeader), getString(R.string.discover_premium), getString(R.string.cancel), false);
        mNoLoggedDialog.setOnRespondListener((isYes) -> {
            if (isYes) {
                TrackManager.getInstance().sendOpenPage(ProfileActivity.PROFILE_TYPE.PREMIUM.name());
                ProfileActivity.startActivity(BaseActivity.this, ProfileActivity.PROFILE_TYPE.PREMIUM);
            }
            mNoLoggedDialog = null;
        });
        mNoLoggedDialog.show(getSupportFragmentManager().beginTransaction(), "DialogInfo");
    }

    /**
     * goOffline true shows the banner and tells subclasses through internetChanged(false). False
     * hides it and passes true.
     */
    public void showNoInternet(boolean goOffline) {
        internetChanged(!goOffline);
        TextView noInternet = mNoInternet;
        if (noInternet != null) {
            // Network callbacks arrive off the main thread, so the view change is posted, on the
            // view read now: onDestroy may clear the field before the post runs.
            // internetChanged runs on the caller's thread.
            runOnUiThread(() -> noInternet.setVisibility(goOffline ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * Empty hook that subclasses override to react when connectivity flips. It receives true when
     * back online.
     */
    protected void internetChanged(boolean goOnline) {

    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The dialog is dismissed when the screen leaves the foreground, but the reference stays
        // until a listener or onDestroy clears it.
        if (mNoLoggedDialog != null) {
            mNoLoggedDialog.dismiss();
        }
    }

    /**
     * Built with the activity instance, so it already exists when onCreate registers it.
     */
    private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // Any network becoming available hides the banner at once.
            showNoInternet(false);
        }

        @Override
        public void onLost(Network network) {
            // Another network (mobile data after Wi-Fi) may still be up.
            showNoInternet(!isNetworkAvailable());
        }
    };
}
