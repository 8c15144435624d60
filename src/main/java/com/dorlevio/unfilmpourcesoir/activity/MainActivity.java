/*
 * The app's main screen. A navigation drawer picks which page fragment fills the container id
 * given to BaseActivity, and the toolbar title, tracking event and floating buttons follow that
 * choice. Two floating buttons share the corner. mFab opens a filter sheet on the movie and series
 * pages and a sort sheet elsewhere, while mSecondFab is a speed dial whose items depend on
 * mCurrentMenuId. showFragment asks updateTitle first, and only a page it accepts becomes current;
 * other entries open another screen or dialog and the previous drawer selection is restored.
 * onCreate also counts app starts to offer a rating dialog, and acts on a pending push that can
 * run a Facebook share campaign granting premium.
 */
package com.dorlevio.unfilmpourcesoir.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.infideap.drawerbehavior.AdvanceDrawerLayout;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.fragment.FavoriteWatchLaterFragment;
import com.dorlevio.unfilmpourcesoir.fragment.FilterFragment;
import com.dorlevio.unfilmpourcesoir.fragment.MainFragment;
import com.dorlevio.unfilmpourcesoir.fragment.ThemeFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.ConfirmDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.RateTheAppDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.SortDialogFragment;
import com.dorlevio.unfilmpourcesoir.fragment.home.HomeFragment;
import com.dorlevio.unfilmpourcesoir.helper.AuthHelper;
import com.dorlevio.unfilmpourcesoir.helper.SocialHelper;
import com.dorlevio.unfilmpourcesoir.interfaces.ReloadFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.ScanFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.onBackFragment;
import com.dorlevio.unfilmpourcesoir.manager.CampaignManager;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.PushManager;
import com.dorlevio.unfilmpourcesoir.manager.SessionManager;
import com.dorlevio.unfilmpourcesoir.manager.SharedManager;
import com.dorlevio.unfilmpourcesoir.manager.SortManager;
import com.dorlevio.unfilmpourcesoir.manager.TrackManager;
import com.dorlevio.unfilmpourcesoir.model.Avatar;

import org.jetbrains.annotations.NotNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import uk.co.markormesher.android_fab.SpeedDialMenuAdapter;
import uk.co.markormesher.android_fab.SpeedDialMenuItem;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code passed to requestPermissions in save and matched in onRequestPermissionsResult;
     * results with any other code are ignored there.
     */
    private static final int WRITE_EXT_STORAGE = 10;
    /**
     * Index of the drawer menu item whose action view holds the Facebook, Twitter and Instagram
     * buttons. onCreate reads it with getItem, so it must match the menu's order.
     */
    private static final int SOCIAL_MENU_ITEM_POSITION = 12;
    private AdvanceDrawerLayout drawer;
    /**
     * Drawer menu index of the page last accepted by updateTitle, from 0 for home to 7 for the
     * library. When a selection is refused, showFragment re-checks this item.
     */
    private int mLastCheckedPosition;
    private FloatingActionButton mFab;
    private uk.co.markormesher.android_fab.FloatingActionButton mSecondFab;
    NavigationView navigationView;
    View mHeaderIcon;
    TextView mHeaderEmail;
    ImageView mHeaderImage, mHeaderPremium;
    View mHeaderLayoutEmail;
    /**
     * Menu id of the page now shown. It starts at 0, which no generated resource id equals, so the
     * first showFragment(R.id.nav_home) is not skipped by the same-page check.
     */
    private int mCurrentMenuId;
    /**
     * The filter or sort sheet last opened from mFab, kept so onPause can dismiss it.
     */
    private AppCompatDialogFragment mDialog;
    ImageView fb, twitter, insta;
    /**
     * Last dialog shown here (rating, share campaign or premium confirmation). Each new dialog
     * replaces it, so onPause dismisses only the latest one.
     */
    DialogFragment dialog;
    private TextView title;
    private ImageView search, scan;
    /**
     * Item count reported to the speed dial. updateFabCountItem sets it to 2 or 4, and edit sets
     * it to 0.
     */
    private int mFabDialItems;
    private Toolbar toolbar;
    /**
     * Created only when the share campaign listener runs; until then onActivityResult skips it.
     */
    private CallbackManager fbCallbackManager;

    /**
     * Contents of the mSecondFab speed dial. Outside the library, position 0 is edit and 1 is
     * sort. In the library, 0 is scan, 1 download, 2 edit and 3 sort.
     */
    private SpeedDialMenuAdapter speedDialMenuAdapter = new SpeedDialMenuAdapter() {

        @Override
        public int getCount() {
            // Follows mFabDialItems, so during edit mode the dial reports no items at all.
            return mFabDialItems;
        }

        @NotNull
        @Override
        public SpeedDialMenuItem getMenuItem(@NotNull Context context, int position) {
            // These two layouts must agree with the position mapping in onMenuItemClick and the
            // count from updateFabCountItem.
            if (mCurrentMenuId != R.id.nav_my_library) {
                switch (position) {
                    case 0:
                        return new SpeedDialMenuItem(context, R.drawable.edit_gray_dark, "");
                    case 1:
                        return new SpeedDialMenuItem(context, R.drawable.sort_grey_dark, "");
                }
            } else {
                switch (position) {
                    case 0:
                        SpeedDialMenuItem scan = new SpeedDialMenuItem(context, R.drawable.scan_barcode, "");
                        // SRC_IN keeps the icon's shape and paints it entirely in gray_dark. The
                        // same tint is applied to the download icon below.
                        scan.getIcon().setColorFilter(new PorterDuffColorFilter(
                                ContextCompat.getColor(MainActivity.this, R.color.gray_dark),
                                PorterDuff.Mode.SRC_IN));
                        return scan;
                    case 1:
                        SpeedDialMenuItem download = new SpeedDialMenuItem(context, R.drawable.download, "");
                        download.getIcon().setColorFilter(new PorterDuffColorFilter(
                                ContextCompat.getColor(MainActivity.this, R.color.gray_dark),
                                PorterDuff.Mode.SRC_IN));
                        return download;
                    case 2:
                        return new SpeedDialMenuItem(context, R.drawable.edit_gray_dark, "");
                    case 3:
                        return new SpeedDialMenuItem(context, R.drawable.sort_grey_dark, "");
                }
            }
            return null;
        }

        @Override
        public boolean onMenuItemClick(int position) {

            // Dispatch mirrors getMenuItem: the same position means a different action on the
            // library page than on other pages.
            if (mCurrentMenuId != R.id.nav_my_library) {
                if (position == 0) {
                    edit();
                } else if (position == 1) {
                    sort();
                }
            } else {
                if (position == 0) {
                    // A non-premium user with 15 or more library entries gets the scan premium
                    // message from canAccess instead of a scan. For example, 14 entries still scan
                    // and 15 do not; canAccess's return value is not used here.
                    if (!ProfileManager.getInstance().isPremium()
                            && FavoriteManager.getInstance().get(FavoriteManager.FAVORITE_MASTER_TYPE.LIBRARY).size() >= 15) {
                        canAccess(true, true, R.string.require_premium_scan);
                    } else {
                        scan();
                    }
                }
                // A separate if rather than else-if, but position 0 matches none of the tests
                // below, so a scan tap runs only the block above.
                if (position == 1) {
                    // Download reaches save only when canAccess returns true for the download
                    // premium message.
                    if (canAccess(true, true, R.string.require_premium_download)) {
                        save();
                    }
                } else if (position == 2) {
                    edit();
                } else if (position == 3) {
                    sort();
                }
            }
            // Every position reports the click as handled.
            return true;
        }
    };

    /**
     * Starts the main screen as the root of a fresh task. NEW_TASK with CLEAR_TASK removes the
     * activities already in the task, so back from here leaves the app.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    public MainActivity() {
        // The layout's fragment_container is the id handed to BaseActivity for page fragments.
        super(R.id.fragment_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title = findViewById(R.id.title);
        mFab = findViewById(R.id.main_fab);
        mSecondFab = findViewById(R.id.second_fab);
        // No page is chosen yet and mCurrentMenuId is still 0, so the count starts at 2.
        updateFabCountItem();

        mFab.setOnClickListener(view -> {

            AAH_FabulousFragment frag;
            // Movies and series get a FilterFragment whose apply callback reloads the current
            // page. Every other page gets a sort sheet seeded with the stored sort type, and
            // responding to it also reloads.
            if (mCurrentMenuId == R.id.nav_movies || mCurrentMenuId == R.id.nav_series) {
                frag = FilterFragment.newInstance(mCurrentMenuId == R.id.nav_movies);
                ((FilterFragment) frag).setApplyFilterListener(MainActivity.this::reloadFragment);
            } else {
                frag = SortDialogFragment.newInstance(SortManager.getInstance().getSortType());
                ((SortDialogFragment) frag).setOnRespondListener(new SortDialogFragment.onRespondListener() {
                    @Override
                    public void onRespondClicked() {
                        reloadFragment();
                    }

                    @Override
                    public void onDismiss() {
                        // After the sort sheet is dismissed, the speed dial takes the corner back
                        // 100 ms later through a Handler post.
                        new Handler().postDelayed(() -> runOnUiThread(() -> showFab(false)), 100);
                    }
                });
                // While the sort sheet opens, mFab is shown in place of the dial. When it finishes
                // closing, the dial returns after the same 100 ms delay, so showFab(false) may run
                // twice, which is harmless.
                frag.setAnimationListener(new AAH_FabulousFragment.AnimationListener() {
                    @Override
                    public void onOpenAnimationStart() {
                        showFab(true);
                    }

                    @Override
                    public void onOpenAnimationEnd() {

                    }

                    @Override
                    public void onCloseAnimationStart() {
                    }

                    @Override
                    public void onCloseAnimationEnd() {
                        new Handler().postDelayed(() -> runOnUiThread(() -> showFab(false)), 100);
                    }
                });
            }

            // The sheet takes mFab as its parent button. It is stored in mDialog so onPause can
            // dismiss it.
            frag.setParentFab(mFab);
            frag.show(getSupportFragmentManager(), frag.getTag());
            mDialog = frag;
        });
        // mNoInternet is inherited from BaseActivity; it is filled here from the offline message
        // view.
        mNoInternet = findViewById(R.id.offline_message);
        search = findViewById(R.id.search);
        scan = findViewById(R.id.scan);
        drawer = findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's navigation icon to the drawer, and syncState sets that
        // icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Item 0 is checked to match the home page that showFragment opens a few lines below.
        navigationView.getMenu().getItem(0).setChecked(true);

        disableNavigationViewScrollbars(navigationView);

        View headerView = navigationView.getHeaderView(0);
        mHeaderIcon = headerView.findViewById(R.id.icon);
        mHeaderImage = headerView.findViewById(R.id.image);
        mHeaderEmail = headerView.findViewById(R.id.email);
        mHeaderLayoutEmail = headerView.findViewById(R.id.layout_email);
        mHeaderPremium = headerView.findViewById(R.id.premium);

        // The avatar icon and the email row share one listener, which leads to sign-in or to the
        // profile.
        mHeaderIcon.setOnClickListener(headerClicked);
        mHeaderLayoutEmail.setOnClickListener(headerClicked);
        showFragment(R.id.nav_home);
        // When the start drawer opens, the main content is scaled to 85% and given elevation.
        drawer.setViewScale(Gravity.START, 0.85f);
        drawer.setViewElevation(Gravity.START, 20);

        search.setOnClickListener(view -> SearchActivity.startActivity(MainActivity.this));
        // The scan icon shows only on the library page, where it is the speed dial's scan item
        // (position 0) with its free-library limit.
        scan.setOnClickListener(view -> speedDialMenuAdapter.onMenuItemClick(0));

        // Launch counter stored under APP_STARTING and incremented on every onCreate, so
        // recreating the activity counts as well. The rating dialog opens here only when the count
        // is exactly 5. Later starts do not reopen it from here, although the drawer's rate entry
        // still can.
        int startCount = SharedManager.getInstance().getSharedPref().getInt("APP_STARTING", 0);
        startCount++;

        SharedManager.getInstance().getSharedPref().edit().putInt("APP_STARTING", startCount).apply();

        if (startCount == 5) {
            openRateTheAppDialog();
        }

        // The three social icons sit in the action view of the same drawer item. Each one opens
        // the network's page and logs the network's name.
        fb = navigationView.getMenu().getItem(SOCIAL_MENU_ITEM_POSITION).getActionView().findViewById(R.id.fb);
        twitter = navigationView.getMenu().getItem(SOCIAL_MENU_ITEM_POSITION).getActionView().findViewById(R.id.twitter);
        insta = navigationView.getMenu().getItem(SOCIAL_MENU_ITEM_POSITION).getActionView().findViewById(R.id.insta);

        fb.setOnClickListener(view -> {
            SocialHelper.startFbPageIntent(this);
            TrackManager.getInstance().sendSocialNetwork("Facebook");
        });

        twitter.setOnClickListener(view -> {
            SocialHelper.startTwitterPage(this);
            TrackManager.getInstance().sendSocialNetwork("Twitter");
        });

        insta.setOnClickListener(view -> {
            SocialHelper.startInstaPage(this);
            TrackManager.getInstance().sendSocialNetwork("Instagram");
        });

        // managePush runs only when a push is flagged as activated.
        if (PushManager.getInstance().isPushActivated()) {
            managePush();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Once the share campaign has created fbCallbackManager, results are forwarded to it so
        // the share dialog's registered callback learns the outcome.
        super.onActivityResult(requestCode, resultCode, data);
        if (fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The activated flag is cleared before the type is checked, so a push is handled once. This
     * happens even when it is not the Facebook share campaign or the user is not logged in, in
     * which case nothing else is done.
     */
    private void managePush() {
        PushManager.PUSH_TYPE type = PushManager.getInstance().getType();
        PushManager.getInstance().setPushActivated(false);
        if (type == PushManager.PUSH_TYPE.CAMPAIGN_FB_SHARE && SessionManager.getInstance().isLogged()) {
            TrackManager.getInstance().sendOpenPage("FB_SHARE_APP");
            CampaignManager.getInstance().setNotificationOpened("campaign_fb_share");
            // The rating dialog is created in its share variant (argument true). Its listener
            // builds the Facebook share dialog for the app's store page.
            dialog = RateTheAppDialogFragment.newInstance(true);
            ((RateTheAppDialogFragment) dialog).setListener(() -> {
                fbCallbackManager = CallbackManager.Factory.create();
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        TrackManager.getInstance().sendFbShareButton();
                        CampaignManager.getInstance().setShared("campaign_fb_share");
                        // Premium is granted on the server first (on the io scheduler), and set
                        // locally only once the result comes back on the main thread. A failure
                        // changes nothing locally and tells the user that something went wrong.
                        ProfileManager.getInstance().updatePremium(true, "fb_share")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aBoolean -> {
                                    ProfileManager.getInstance().setPremium(true);
                                    // After premium is set locally, a confirmation dialog appears.
                                    // Any answer calls updateAccount, which shows the premium
                                    // badge and hides the Premium drawer item.
                                    dialog = ConfirmDialogFragment.newInstance(getString(R.string.confirm_premium_text),
                                            getString(R.string.confirm_premium_title),
                                            getString(R.string.yes),
                                            getString(R.string.no), true);
                                    ((ConfirmDialogFragment) dialog).setOnRespondListener(isOkPressed -> updateAccount());
                                    dialog.show(getSupportFragmentManager().beginTransaction(), "DialogInfo");
                                }, throwable -> Toast.makeText(MainActivity.this, R.string.error_generic, Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
                // If the Facebook link share dialog cannot be shown, nothing opens and no callback
                // fires.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))
                            .build();
                    shareDialog.show(linkContent);
                }

            });
            dialog.show(getSupportFragmentManager().beginTransaction(), "RateTheAppDialogFragment");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a login or logout done in the auth or profile screens shows in
        // the header on return.
        updateAccount();
    }

    /**
     * When logged in, the header shows the pseudo and the drawable for the stored avatar id. The
     * premium badge is visible, and the Premium menu item hidden, only for premium users.
     */
    public void updateAccount() {
        if (SessionManager.getInstance().isLogged()) {
            mHeaderEmail.setText(ProfileManager.getInstance().getPseudo());
            mHeaderImage.setImageDrawable(ContextCompat.getDrawable(MainActivity.this,
                    Avatar.getResById(ProfileManager.getInstance().getAvatarId())));
            if (navigationView != null && navigationView.getMenu() != null) {
                MenuItem premiumMenuItem = navigationView.getMenu().findItem(R.id.nav_premium);
                premiumMenuItem.setVisible(!ProfileManager.getInstance().isPremium());
                mHeaderPremium.setVisibility(ProfileManager.getInstance().isPremium() ? View.VISIBLE : View.GONE);
            }
        } else {
            // The header text is set on every call, so this block is skipped only while that text
            // is still empty. A logged-out user on favorites, the library or a watch-later page is
            // then moved to movies.
            if (!TextUtils.isEmpty(mHeaderEmail.getText())) {
                mHeaderImage.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.avatar_placeholder));
                if (mCurrentMenuId == R.id.nav_fav || mCurrentMenuId == R.id.nav_my_library
                        || mCurrentMenuId == R.id.nav_watch_later_movies || mCurrentMenuId == R.id.nav_watch_later_series) {
                    showFragment(R.id.nav_movies);
                }
            }
            mHeaderEmail.setText(getString(R.string.connect));

            if (navigationView != null && navigationView.getMenu() != null) {
                MenuItem premiumMenuItem = navigationView.getMenu().findItem(R.id.nav_premium);
                // A logged-out user always sees the Premium entry and never the badge.
                premiumMenuItem.setVisible(true);
            }
            mHeaderPremium.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order. An open drawer is closed first, then edit mode ends. Next an
        // onBackFragment page may consume the press, and only after that does the default back
        // run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (mFragment instanceof ReloadFragment && ((ReloadFragment) mFragment).isEditMode()) {
            if (mFragment instanceof ReloadFragment) {
                disableEditMode();
            }
        } else if (mFragment instanceof onBackFragment) {
            if (!((onBackFragment) mFragment).onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both reload methods forward to the current page only when it implements ReloadFragment;
     * otherwise they do nothing.
     */
    public void reloadFragment() {
        if (mFragment != null && mFragment instanceof ReloadFragment) {
            ((ReloadFragment) mFragment).reload();
        }
    }

    public void reloadIfSomethingChangedFragment() {
        if (mFragment != null && mFragment instanceof ReloadFragment) {
            ((ReloadFragment) mFragment).reloadIfSomethingChanged();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes before the switch. Returning true marks the item selected even when
        // showFragment refuses it, which its delayed re-check then undoes.
        drawer.closeDrawer(GravityCompat.START);
        showFragment(item.getItemId());
        return true;
    }


    private void showFragment(int menuId) {

        // Choosing the page already shown does nothing: no tracking, no title change and no new
        // fragment.
        if(mCurrentMenuId == menuId)
            return;

        // updateTitle both accepts the selection and sets the title and tracking, so
        // mCurrentMenuId changes only on true. For example, tapping Premium while on movies
        // launches ProfileActivity and returns false, so movies stays and its item is re-checked
        // after 500 ms.
        if (updateTitle(menuId)) {
            mCurrentMenuId = menuId;

            switch (menuId) {

                case R.id.nav_home:
                    mSecondFab.setVisibility(View.GONE);
                    mFab.setVisibility(View.GONE);
                    replaceFragment(HomeFragment.newInstance());
                    break;

                case R.id.nav_fav:
                    // List pages use the speed dial. mCurrentMenuId is already updated, so
                    // initSecondFab gives the library 4 items and these pages 2.
                    initSecondFab();
                    replaceFragment(FavoriteWatchLaterFragment.newInstance(true, false, false));
                    break;

                case R.id.nav_watch_later_movies:
                    initSecondFab();
                    replaceFragment(FavoriteWatchLaterFragment.newInstance(false, false, false));
                    break;

                case R.id.nav_watch_later_series:
                    initSecondFab();
                    replaceFragment(FavoriteWatchLaterFragment.newInstance(false, true, false));
                    break;

                case R.id.nav_series:
                case R.id.nav_movies:
                    // Movies and series show mFab with the filter icon; its click opens a
                    // FilterFragment for the matching type.
                    mFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_filter));
                    showFab(true);
                    replaceFragment(MainFragment.newInstance(menuId == R.id.nav_movies));
                    break;

                case R.id.nav_infos:
                    mSecondFab.setVisibility(View.GONE);
                    mFab.setVisibility(View.GONE);
                    break;

                case R.id.nav_themes:
                    mSecondFab.setVisibility(View.GONE);
                    mFab.setVisibility(View.GONE);
                    replaceFragment(ThemeFragment.newInstance());
                    break;

                case R.id.nav_my_library:
                    initSecondFab();
                    replaceFragment(FavoriteWatchLaterFragment.newInstance(false, false, true));
                    break;

                case R.id.nav_tuto:
                    mSecondFab.setVisibility(View.GONE);
                    mFab.setVisibility(View.GONE);
                    break;
            }
        } else {
            // The page still shown gets back the toolbar and scan icon that updateTitle reset.
            snapToolbar(mCurrentMenuId != R.id.nav_home && mCurrentMenuId != R.id.nav_themes);
            scan.setVisibility(mCurrentMenuId == R.id.nav_my_library ? View.VISIBLE : View.GONE);
            // Re-check the previously selected menu item after a short delay
            new Handler().postDelayed(() -> {
                // mLastCheckedPosition is still the index of the page that stayed on screen.
                navigationView.getMenu().getItem(mLastCheckedPosition).setChecked(true);
            }, 500);
        }
    }

    /**
     * Each call first sets the toolbar to scroll and hides the scan icon. Home and themes then pin
     * the toolbar, and the library shows scan again. It returns true for pages that replace the
     * content. It returns false for entries that launch another screen or the rating dialog, and
     * for locked pages when canAccess(false, true) refuses. Unknown ids reach default and return
     * true, so showFragment records them but replaces nothing.
     */
    private boolean updateTitle(int menuID) {
        snapToolbar(true);
        scan.setVisibility(View.GONE);

        switch (menuID) {
            case R.id.nav_home:
                snapToolbar(false);
                TrackManager.getInstance().sendOpenPage("HOME");
                // The index set on each accepted page must equal that item's position in the
                // drawer menu, because the re-check in showFragment uses getItem with it.
                mLastCheckedPosition = 0;
                title.setText(getString(R.string.home));
                return true;

            case R.id.nav_themes:
                snapToolbar(false);
                TrackManager.getInstance().sendOpenPage("THEMES");
                mLastCheckedPosition = 1;
                title.setText(getString(R.string.themes));
                return true;

            case R.id.nav_movies:
                TrackManager.getInstance().sendOpenPage("MOVIES");
                mLastCheckedPosition = 2;
                title.setText(getString(R.string.movies));
                return true;

            case R.id.nav_series:
                TrackManager.getInstance().sendOpenPage("SERIES");
                mLastCheckedPosition = 3;
                title.setText(getString(R.string.series));
                return true;

            case R.id.nav_fav:
                if (canAccess(false, true)) {
                    TrackManager.getInstance().sendOpenPage("FAVORITES");
                    mLastCheckedPosition = 4;
                    title.setText(getString(R.string.my_favorite));
                    return true;
                }
                break;

            case R.id.nav_watch_later_movies:
                if (canAccess(false, true)) {
                    TrackManager.getInstance().sendOpenPage("WATCH_LATER_MOVIES");
                    mLastCheckedPosition = 5;
                    title.setText(getString(R.string.watch_later_movies));
                    return true;
                }
                break;

            case R.id.nav_watch_later_series:
                if (canAccess(false, true)) {
                    TrackManager.getInstance().sendOpenPage("WATCH_LATER_SERIES");
                    mLastCheckedPosition = 6;
                    title.setText(getString(R.string.watch_later_series));
                    return true;
                }
                break;

            case R.id.nav_my_library:
                if (canAccess(false, true)) {
                    scan.setVisibility(View.VISIBLE);
                    TrackManager.getInstance().sendOpenPage("LIBRARY");
                    mLastCheckedPosition = 7;
                    title.setText(getString(R.string.my_library));
                    return true;
                }
                break;

            case R.id.nav_premium:
                // These entries log the page and launch ProfileActivity with the matching type,
                // then break out to return false, so the drawer selection reverts.
                TrackManager.getInstance().sendOpenPage("PREMIUM");
                ProfileActivity.startActivity(this, ProfileActivity.PROFILE_TYPE.PREMIUM);
                break;

            case R.id.nav_infos:
                TrackManager.getInstance().sendOpenPage("INFO_&_LIMITS");
                ProfileActivity.startActivity(this, ProfileActivity.PROFILE_TYPE.INFOS_LIMITS);
                break;

            case R.id.nav_rate_app:
                openRateTheAppDialog();
                break;

            case R.id.nav_tuto:
                TrackManager.getInstance().sendOpenPage("TUTO");
                ProfileActivity.startActivity(this, ProfileActivity.PROFILE_TYPE.TUTO);
                break;

            default:
                return true;
        }

        return false;
    }

    /**
     * With snap true, the toolbar scrolls away with the content, comes back on any upward scroll
     * and snaps fully shown or hidden. With false it stays fixed.
     */
    private void snapToolbar(boolean snap) {
        if (snap) {
            ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                            AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
            );
        } else {
            ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        }
    }

    private void openRateTheAppDialog() {
        // Called from the drawer entry and on the fifth start; it replaces dialog, as every dialog
        // opened here does.
        TrackManager.getInstance().sendOpenPage("RATE_THE_APP");
        dialog = RateTheAppDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager().beginTransaction(), "RateTheAppDialogFragment");
    }

    /**
     * Closes the drawer first, then sends a logged-out user to sign-in and a logged-in user to the
     * profile's main page.
     */
    private View.OnClickListener headerClicked = view -> {
        drawer.closeDrawers();
        if (!SessionManager.getInstance().isLogged()) {
            AuthHelper.startAuth(MainActivity.this);
        } else {
            ProfileActivity.startActivity(MainActivity.this,
                    ProfileActivity.PROFILE_TYPE.MAIN_PAGE);
        }
    };

    /**
     * Shows exactly one of the two buttons: true shows mFab, false shows the speed dial.
     */
    final void showFab(boolean normalFab) {
        if (normalFab) {
            mFab.setVisibility(View.VISIBLE);
            mSecondFab.setVisibility(View.GONE);
        } else {
            mFab.setVisibility(View.GONE);
            mSecondFab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Edit mode tells the page, turns the dial button into a done icon and drops the dial's items
     * to 0. A tap on the button, or back, then calls disableEditMode.
     */
    private void edit() {
        if (mFragment instanceof ReloadFragment) {
            ((ReloadFragment) mFragment).editMode(true);
        }
        mSecondFab.setButtonIconResource(R.drawable.done);
        mFabDialItems = 0;
        mSecondFab.setOnClickListener(view -> disableEditMode());
    }

    private void disableEditMode() {

        // Undoes edit. It restores the settings icon and removes the done handler, then attaches
        // the adapter again after the count is restored, before the page leaves edit mode.
        mSecondFab.setButtonIconResource(R.drawable.settings);
        mSecondFab.setOnClickListener(null);
        updateFabCountItem();
        mSecondFab.setSpeedDialMenuAdapter(speedDialMenuAdapter);
        if (mFragment instanceof ReloadFragment) {
            ((ReloadFragment) mFragment).editMode(false);
        }
    }

    /**
     * Sort from the dial closes it, shows mFab with the settings icon and clicks it in code. The
     * dial appears only on list pages, so the click opens SortDialogFragment, whose listeners
     * later bring the dial back.
     */
    private void sort() {
        mSecondFab.closeSpeedDialMenu();
        mFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.settings));
        showFab(true);
        mFab.performClick();
        mSecondFab.setOnClickListener(null);
        updateFabCountItem();
        mSecondFab.setSpeedDialMenuAdapter(speedDialMenuAdapter);
    }

    /**
     * Forwards the scan to the page only when it implements ScanFragment.
     */
    public void scan() {
        if (mFragment != null && mFragment instanceof ScanFragment) {
            ((ScanFragment) mFragment).scan();
        }
    }

    private void save() {
        // Without storage permission the request is made and nothing is saved yet. A grant in
        // onRequestPermissionsResult calls save again, which then reaches the page's save.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXT_STORAGE);
        } else if (mFragment != null && mFragment instanceof ScanFragment) {
            ((ScanFragment) mFragment).save();
        }
    }

    /**
     * Prepares the dial for a list page: item count for the current page, no content cover, menu
     * closed and settings icon. It then shows the dial in place of mFab, with no plain click
     * handler and this file's adapter.
     */
    private void initSecondFab() {
        updateFabCountItem();
        mSecondFab.setContentCoverEnabled(false);
        mSecondFab.closeSpeedDialMenu();
        mSecondFab.setButtonIconResource(R.drawable.settings);
        showFab(false);
        mSecondFab.setOnClickListener(null);
        mSecondFab.setSpeedDialMenuAdapter(speedDialMenuAdapter);
    }

    private void updateFabCountItem() {
        // 4 items in the library and 2 everywhere else, matching getMenuItem's two layouts.
        mFabDialItems = (mCurrentMenuId == R.id.nav_my_library) ? 4 : 2;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses an open sheet and the latest dialog when the screen goes to the background.
        if (mDialog != null)
            mDialog.dismiss();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void disableNavigationViewScrollbars(NavigationView navigationView) {
        if (navigationView != null) {
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case WRITE_EXT_STORAGE: {
                // Only WRITE_EXT_STORAGE is handled. Empty results from an interrupted request
                // count as a denial and show the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    save();
                } else {
                    Toast.makeText(this, "Please grant write to external storage permission to export your library", Toast.LENGTH_SHORT).show();
                }
            }
            break;

        }
    }

    public View getCurrentFab() {
        // Returns whichever button is visible, and falls back to mSecondFab whenever mFab is not
        // visible.
        return mFab.getVisibility() == View.VISIBLE ? mFab : mSecondFab;
    }
}
