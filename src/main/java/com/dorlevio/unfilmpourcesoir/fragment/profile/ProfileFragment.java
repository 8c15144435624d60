/*
 * Profile hub that shows the user's pseudo and avatar and wires each entry to open ProfileActivity
 * with a PROFILE_TYPE: avatar, edit password, settings, premium, data or account deletion.
 * updateViews binds listeners from onActivityCreated and again from onResume, which also signs out
 * and finishes with RC_LOGOUT when the session is no longer logged in. The password and deletion
 * entries appear only for accounts whose first provider is "password", and the premium entry gives
 * way to a logo for premium users. Confirmation dialogs guard logout and deletion and are
 * dismissed on pause.
 */
package com.dorlevio.unfilmpourcesoir.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.ProfileActivity;
import com.dorlevio.unfilmpourcesoir.fragment.dialog.ConfirmDialogFragment;
import com.dorlevio.unfilmpourcesoir.helper.AuthHelper;
import com.dorlevio.unfilmpourcesoir.interfaces.onBackFragment;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.manager.SessionManager;
import com.dorlevio.unfilmpourcesoir.manager.TrackManager;
import com.dorlevio.unfilmpourcesoir.model.Avatar;

import org.jetbrains.annotations.Nullable;

public class ProfileFragment extends BaseProfileFragment implements onBackFragment {

    private ViewHolder mViewHolder;
    /**
     * The last confirmation dialog shown, for logout or deletion; onPause dismisses it.
     */
    private ConfirmDialogFragment mConfirmDialog;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        setLayout(view);
        mViewHolder = new ViewHolder();
        mViewHolder.email = view.findViewById(R.id.email);
        mViewHolder.logout = view.findViewById(R.id.logout);
        mViewHolder.icon = view.findViewById(R.id.icon);
        mViewHolder.image = view.findViewById(R.id.image);
        mViewHolder.editPassword = view.findViewById(R.id.edit_password);
        mViewHolder.settings = view.findViewById(R.id.settings);
        mViewHolder.premium = view.findViewById(R.id.premium);
        mViewHolder.myInfos = view.findViewById(R.id.my_infos);
        mViewHolder.premiumImage = view.findViewById(R.id.premium_logo);
        mViewHolder.myData = view.findViewById(R.id.data);
        mViewHolder.deleteMyAccount = view.findViewById(R.id.delete_account);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First binding; onResume binds again with the session's current state.
        updateViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so changes made in the sub-screens,
        // such as a new pseudo, avatar or premium status, appear here.
        if (SessionManager.getInstance().isLogged()) {
            if (mViewHolder != null) {
                updateViews();
                String pseudo = ProfileManager.getInstance().getPseudo();
                mViewHolder.email.setText(pseudo);
                // Avatar.getResById maps the stored avatar id to a drawable resource.
                mViewHolder.image.setImageDrawable(ContextCompat.getDrawable(getActivity(), Avatar.getResById(ProfileManager.getInstance().getAvatarId())));
            }
        } else {
            // With no logged session, the screen clears the session, returns RC_LOGOUT to the
            // caller and closes.
            SessionManager.getInstance().logout();
            getActivity().setResult(AuthHelper.RC_LOGOUT, new Intent());
            getActivity().finish();
        }
    }

    /**
     * Can run more than once: each call reassigns the click listeners and sets visibility from the
     * current session and premium state.
     */
    private void updateViews() {
        if (mViewHolder != null) {
            // Logout happens only after a yes answer, and then returns RC_LOGOUT to the caller
            // just as onResume does.
            mViewHolder.logout.setOnClickListener(v -> {
                mConfirmDialog = ConfirmDialogFragment.newInstance(getString(R.string.confirm__logout_text),
                        getString(R.string.confirm), getString(R.string.yes),
                        getString(R.string.no), false);
                mConfirmDialog.setOnRespondListener(aBoolean -> {
                    if (aBoolean) {
                        SessionManager.getInstance().logout();
                        getActivity().setResult(AuthHelper.RC_LOGOUT, new Intent());
                        getActivity().finish();
                    }
                });
                mConfirmDialog.show(getChildFragmentManager().beginTransaction(), "DialogInfo");
            });

            // The icon, my-infos and email entries all open the avatar screen.
            mViewHolder.icon.setOnClickListener(v ->
                    ProfileActivity.startActivity(getActivity(), ProfileActivity.PROFILE_TYPE.AVATAR)
            );

            mViewHolder.myInfos.setOnClickListener(v ->
                    ProfileActivity.startActivity(getActivity(), ProfileActivity.PROFILE_TYPE.AVATAR)
            );

            mViewHolder.email.setOnClickListener(v ->
                    ProfileActivity.startActivity(getActivity(), ProfileActivity.PROFILE_TYPE.AVATAR)
            );
            // Edit password is offered only when the first provider is "password", which matches
            // EditPasswordFragment's reauthentication with an email credential; otherwise the
            // entry is hidden.
            if (SessionManager.getInstance().getCurrentFirebaseUser().getProviders().size() > 0 &&
                    SessionManager.getInstance().getCurrentFirebaseUser().getProviders().get(0).equals("password")) {
                mViewHolder.editPassword.setOnClickListener(v ->
                        ProfileActivity.startActivity(getActivity(), ProfileActivity.PROFILE_TYPE.EDIT_PASSWORD)
                );
            } else {
                mViewHolder.editPassword.setVisibility(View.GONE);
            }
            mViewHolder.settings.setOnClickListener(v ->
                    ProfileActivity.startActivity(getActivity(), ProfileActivity.PROFILE_TYPE.SETTINGS)
            );


            // Non-premium users get an entry that logs a PREMIUM page open and opens the premium
            // screen; premium users see the logo instead.
            if (!ProfileManager.getInstance().isPremium()) {
                mViewHolder.premium.setOnClickListener(v -> {
                    TrackManager.getInstance().sendOpenPage("PREMIUM");
                    ProfileActivity.startActivity(getActivity(), ProfileActivity.PROFILE_TYPE.PREMIUM);
                });
            } else {
                mViewHolder.premium.setVisibility(View.GONE);
                mViewHolder.premiumImage.setVisibility(View.VISIBLE);
            }

            mViewHolder.myData.setOnClickListener(v ->
                    ProfileActivity.startActivity(getActivity(), ProfileActivity.PROFILE_TYPE.DATA)
            );

            // Same provider check as for edit password, because the deletion screen also asks for
            // the account password.
            if (SessionManager.getInstance().getCurrentFirebaseUser().getProviders().size() > 0 &&
                    SessionManager.getInstance().getCurrentFirebaseUser().getProviders().get(0).equals("password")) {
                // A yes answer opens the DELETE_ACCOUNT screen, where the password is entered. The
                // field is cleared after any answer, and this dialog is shown on the activity's
                // fragment manager, unlike the logout dialog.
                mViewHolder.deleteMyAccount.setOnClickListener(v -> {
                    mConfirmDialog = ConfirmDialogFragment.newInstance(getString(R.string.confirm__delete_account_text),
                            getString(R.string.confirm), getString(R.string.yes),
                            getString(R.string.no), false);
                    mConfirmDialog.setOnRespondListener(aBoolean -> {
                        if (aBoolean) {
                            ProfileActivity.startActivity(getActivity(), ProfileActivity.PROFILE_TYPE.DELETE_ACCOUNT);
                        }
                        mConfirmDialog = null;
                    });
                    mConfirmDialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "DialogInfo");
                });
            } else {
                mViewHolder.deleteMyAccount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any open confirmation dialog when the screen pauses and clears the reference.
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    static class ViewHolder {

        View logout;
        TextView email;
        View icon;
        View editPassword;
        View settings;
        View premium;
        View myInfos;
        View myData;
        View deleteMyAccount;
        ImageView image;
        ImageView premiumImage;
    }
}
