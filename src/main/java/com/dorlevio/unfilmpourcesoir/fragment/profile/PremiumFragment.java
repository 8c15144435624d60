/*
 * Sells the one-time "premium_life_time_account" product through IabHelper and records premium
 * status on the profile. onActivityCreated builds the helper and starts setup; on success
 * loadProducts queries the inventory, puts the price on the button, swaps the loader for the
 * content, and passes the result to mGetInventory, which grants premium if the product is already
 * owned. A button click launches the purchase flow; its result comes back through onActivityResult
 * to mHelper, which calls mPurchaseFinishedListener. Both paths end in setPremium, which updates
 * the profile through ProfileManager and shows a dialog that closes the activity. onDestroy
 * disposes the helper and clears the views.
 */
package com.dorlevio.unfilmpourcesoir.fragment.profile;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.ConfirmDialogFragment;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.SessionManager;
import com.dorlevio.unfilmpourcesoir.manager.TrackManager;
import com.dorlevio.unfilmpourcesoir.util.IabHelper;
import com.dorlevio.unfilmpourcesoir.util.IabResult;
import com.dorlevio.unfilmpourcesoir.util.Purchase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PremiumFragment extends BaseProfileFragment {

    /**
     * Request code given to launchPurchaseFlow so that handleActivityResult can recognize the
     * purchase's result.
     */
    int RC_REQUEST = 10001;

    /**
     * Called by IabHelper when a purchase ends: a failure shows a toast with the result and leaves
     * the status unchanged, and a success grants premium.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Toast.makeText(getActivity(), "Error purchasing: " + result, Toast.LENGTH_SHORT).show();
                return;
            }
            setPremium();
        }
    };

    private ViewHolder mViewHolder;

    /**
     * Child indices of the swicther ViewAnimator: 0 is the loader, 1 is the content.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;

    public static PremiumFragment newInstance() {
        return new PremiumFragment();
    }

    /**
     * Created in onActivityCreated and used by the button, loadProducts and onActivityResult.
     */
    IabHelper mHelper;
    /**
     * The confirmation dialog currently shown, kept so onPause can dismiss it.
     */
    ConfirmDialogFragment mConfirmDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium, container, false);
        setLayout(view);
        mViewHolder = new ViewHolder();
        mViewHolder.download = (ImageView) view.findViewById(R.id.download_icon);
        mViewHolder.becomePremium = (Button) view.findViewById(R.id.become_premium);
        mViewHolder.swicther = (ViewAnimator) view.findViewById(R.id.swicther);
        mViewHolder.loader = (LottieAnimationView) view.findViewById(R.id.loader);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // SRC_IN replaces the icon's colors with the yellow accent while keeping its transparency.
        PorterDuffColorFilter porterDuffColorFilter =
                new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.yellow_allocine_accent), PorterDuff.Mode.SRC_IN);
        mViewHolder.download.setColorFilter(porterDuffColorFilter);

        mViewHolder.becomePremium.setOnClickListener(v -> {
            TrackManager.getInstance().sendPremiumButtonClicked();
            // The purchase flow starts only when the activity's canAccess check passes;
            // premium_login_required is the message passed to that check.
            if (((BaseActivity) getActivity()).canAccess(false, true, -1, -1, R.string.premium_login_required, -1)) {
                try {
                    // The last argument is an empty payload string; if another helper operation is
                    // already running, the exception is only logged and the click has no effect.
                    mHelper.launchPurchaseFlow(getActivity(), "premium_life_time_account", RC_REQUEST,
                            mPurchaseFinishedListener, "");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });

        mViewHolder.loader.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                frameInfo ->
                        new SimpleColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent)));

        // IabHelper receives the app's billing public key from resources, which it uses to verify
        // purchase signatures.
        mHelper = new IabHelper(getActivity(), getString(R.string.in_app_billing_public_key));
        // Setup is asynchronous; products are queried only after it reports success, and a failure
        // only shows a toast.
        mHelper.startSetup(result -> {
            if (!result.isSuccess()) {
                Toast.makeText(getActivity(), "Problem setting up In-app Billing: " + result, Toast.LENGTH_SHORT).show();
            } else {
                loadProducts();
            }
        });
    }

    /**
     * Asks for details of the single SKU (the true flag requests details). The content view
     * replaces the loader only when details for that SKU come back; the result is passed on to
     * mGetInventory either way.
     */
    private void loadProducts() {
        try {
            List<String> skuDetaiils = new ArrayList<>();
            skuDetaiils.add("premium_life_time_account");
            mHelper.queryInventoryAsync(true, skuDetaiils, null,
                    (result, inv) -> {
                        if (inv != null && inv.getSkuDetails("premium_life_time_account") != null) {
                            // The price comes back as a display string and fills the placeholder
                            // of the premium_join format.
                            String prix = inv.getSkuDetails("premium_life_time_account").getPrice();
                            mViewHolder.becomePremium.setText(String.format(getString(R.string.premium_join),
                                    prix));
                            mViewHolder.swicther.setDisplayedChild(VIEW_CONTENT);
                        }
                        // an owned purchase is restored
                        mGetInventory.onQueryInventoryFinished(result, inv);
                    }
            );
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores an earlier purchase: if the inventory lists the SKU as owned, setPremium runs
     * without a new purchase. A failed query returns before the inventory is read.
     */
    IabHelper.QueryInventoryFinishedListener mGetInventory = (result, inventory) -> {
        if (result.isFailure()) {
            return;
        }
        if (inventory.hasPurchase("premium_life_time_account")) {
            setPremium();
        }
    };

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // handleActivityResult returns true when it handled the purchase result; any other result
        // goes to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the loader, then, only for a logged-in session, calls updatePremium(true, "paid") on
     * the io scheduler and handles the result on the main thread. On success it stores the premium
     * flag locally and shows a confirmation dialog. The error consumer is empty.
     */
    private void setPremium() {
        if (mViewHolder != null) {
            mViewHolder.swicther.setDisplayedChild(VIEW_LOADING);
        }
        if (SessionManager.getInstance().isLogged()) {
            ProfileManager.getInstance().updatePremium(true, "paid").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        if (mViewHolder != null) {
                            mViewHolder.swicther.setDisplayedChild(VIEW_CONTENT);
                        }
                        ProfileManager.getInstance().setPremium(true);
                        mConfirmDialog = ConfirmDialogFragment.newInstance(getString(R.string.confirm_premium_text),
                                getString(R.string.confirm_premium_title), getString(R.string.yes),
                                getString(R.string.no), true);
                        // Either answer in the dialog finishes the activity.
                        mConfirmDialog.setOnRespondListener(aBoolean1 -> getActivity().finish());
                        mConfirmDialog.show(getChildFragmentManager().beginTransaction(), "DialogInfo");
                    }, throwable -> {
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed when the screen pauses, and the reference is dropped so it is
        // not dismissed twice.
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dispose can throw either exception; both are caught so onDestroy still clears the fields
        // below.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
        mViewHolder = null;
    }

    static class ViewHolder {

        Button becomePremium;
        ImageView download;
        ViewAnimator swicther;
        LottieAnimationView loader;
    }
}
