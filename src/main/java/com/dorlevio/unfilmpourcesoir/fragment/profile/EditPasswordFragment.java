/*
 * Presents a password form that either changes the signed-in Firebase user's password or deletes
 * the account, chosen by a boolean argument. The save button and the Done action on the
 * confirmation field both route to update() or deleteAccount() according to mIsDelete. Each path
 * first re-authenticates with an email credential built from the current user's email and the
 * typed old password, then runs the Firebase operation while the ViewAnimator shows the loader.
 * The asynchronous callbacks check mViewHolder for null because onDestroy clears it. Success
 * finishes the hosting activity; failure returns to the form with a snackbar error.
 */
package com.dorlevio.unfilmpourcesoir.fragment.profile;

import android.graphics.ColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.manager.SessionManager;

import org.jetbrains.annotations.Nullable;

public class EditPasswordFragment extends BaseProfileFragment {

    /**
     * Bundle key that newInstance writes the mode flag under and onCreate reads it back from.
     */
    private static final String ARG_IS_DELETE = "ARG_IS_DELETE";

    /**
     * True when the screen deletes the account instead of changing the password; stays false when
     * no arguments bundle is set.
     */
    private boolean mIsDelete;
    /**
     * Set to true only in delete mode, in onActivityCreated; deleteAccount reads it to decide
     * whether an empty password field blocks the request.
     */
    private boolean mIsEmailPassword;

    /**
     * Holds the inflated views; onDestroy sets it to null so late Firebase callbacks can tell the
     * views are gone.
     */
    private ViewHolder mViewHolder;

    /**
     * Child indices of the switcher ViewAnimator: 0 is the Lottie loader, 1 is the form.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;

    /**
     * Stores the mode in the arguments bundle, which Android keeps when it recreates the fragment,
     * so mIsDelete is restored in onCreate.
     */
    public static EditPasswordFragment newInstance(boolean isDelete) {
        EditPasswordFragment fragment = new EditPasswordFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_DELETE, isDelete);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsDelete = getArguments().getBoolean(ARG_IS_DELETE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_password, container, false);
        setLayout(view);
        mViewHolder = new ViewHolder();
        mViewHolder.oldPassword = view.findViewById(R.id.old_password);
        mViewHolder.password = view.findViewById(R.id.password);
        mViewHolder.passwordConfirm = view.findViewById(R.id.password_confirm);
        mViewHolder.save = view.findViewById(R.id.save);
        mViewHolder.back = view.findViewById(R.id.back);
        mViewHolder.switcher = view.findViewById(R.id.switcher);
        mViewHolder.loader = view.findViewById(R.id.loader);
        mViewHolder.oldPasswordInputLayout = view.findViewById(R.id.password_old_layout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // KeyPath "**" matches every layer of the animation, so the callback tints the whole
        // loader with the accent color on each frame.
        mViewHolder.loader.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new LottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new SimpleColorFilter(getResources().getColor(R.color.colorAccent));
                    }
                });
        // Starts on the form; the loader child is shown only while a Firebase request is running.
        mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
        mViewHolder.save.setOnClickListener(v -> {
            if (!mIsDelete) {
                update();
            } else {
                deleteAccount();
            }
        });
        // Pressing Done in the confirmation field submits the same way as the save button;
        // returning false leaves the IME action to default handling.
        mViewHolder.passwordConfirm.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!mIsDelete) {
                    update();
                } else {
                    deleteAccount();
                }
            }
            return false;
        });

        // Delete mode reduces the form to one password field: the old-password field is relabeled,
        // the button reads delete, and the new-password fields are hidden, so only oldPassword is
        // read.
        if (mIsDelete) {
            mViewHolder.oldPasswordInputLayout.setHint(getString(R.string.password));
            mViewHolder.save.setText(getString(R.string.delete));
            mIsEmailPassword = true;
            mViewHolder.passwordConfirm.setVisibility(View.GONE);
            mViewHolder.password.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order and the first failure picks the snackbar: old password present, then
     * both new fields filled and equal, then a new password longer than 2 characters. Example: old
     * "abc", new "ab" and confirm "ab" pass the match test, but length 2 is not greater than 2, so
     * error_invalid_password is shown.
     */
    private void update() {
        if (!TextUtils.isEmpty(mViewHolder.oldPassword.getText())) {
            if (!TextUtils.isEmpty(mViewHolder.password.getText()) &&
                    !TextUtils.isEmpty(mViewHolder.passwordConfirm.getText()) &&
                    mViewHolder.password.getText().toString().equals(mViewHolder.passwordConfirm.getText().toString())) {
                if (mViewHolder.password.getText().length() > 2) {
                    updatePassword(mViewHolder.oldPassword.getText().toString(), mViewHolder.password.getText().toString());
                } else {
                    showSnackBarError(R.string.error_invalid_password);
                }
            } else {
                showSnackBarError(R.string.error_password_doesnt_match);
            }
        } else {
            showSnackBarError(R.string.error_empty_field);
        }
    }

    /**
     * Firebase requires a recent sign-in before a password change, so the user is re-authenticated
     * with their email and the old password, and updatePassword runs only inside a successful
     * reauthentication callback.
     */
    private void updatePassword(String oldPassword, final String newPassword) {
        mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
        AuthCredential credential = EmailAuthProvider
                .getCredential(SessionManager.getInstance().getCurrentFirebaseUser().getEmail(), oldPassword);
        SessionManager.getInstance().getCurrentFirebaseUser().reauthenticate(credential)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        SessionManager.getInstance().getCurrentFirebaseUser().updatePassword(newPassword).addOnCompleteListener(updatePasswordTask -> {
                            // The fragment can be destroyed while the task runs, so the views are
                            // touched only if the holder still exists.
                            if (mViewHolder != null) {
                                mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                                if (updatePasswordTask.isSuccessful()) {
                                    getActivity().finish();
                                } else {
                                    showSnackBarError(R.string.error_generic);
                                }
                            }
                        }).addOnFailureListener(e -> {
                            // Registered on the same update task as the complete listener above,
                            // and runs when that task fails.
                            if (mViewHolder != null) {
                                mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                                showSnackBarError(R.string.error_invalid_password);
                            }
                        });
                    } else if (mViewHolder != null) {
                        // Reauthentication failed, for example because the old password was
                        // rejected; the form comes back with error_bad_password.
                        mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                        showSnackBarError(R.string.error_bad_password);
                    }
                });
    }

    /**
     * Proceeds when the password field is non-empty or mIsEmailPassword is false; an empty field
     * in delete mode gives error_empty_field. It then follows the same reauthenticate-then-act
     * chain as updatePassword, ending in delete() instead.
     */
    private void deleteAccount() {
        if (!TextUtils.isEmpty(mViewHolder.oldPassword.getText()) || !mIsEmailPassword) {
            mViewHolder.switcher.setDisplayedChild(VIEW_LOADING);
            String oldPassword = mViewHolder.oldPassword.getText().toString();
            AuthCredential credential = EmailAuthProvider
                    .getCredential(SessionManager.getInstance().getCurrentFirebaseUser().getEmail(), oldPassword);
            SessionManager.getInstance().getCurrentFirebaseUser().reauthenticate(credential)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // Deletion is chained after reauthentication because Firebase also
                            // requires a recent sign-in to delete an account.
                            SessionManager.getInstance().getCurrentFirebaseUser().delete().addOnCompleteListener(deleteTask -> {
                                if (mViewHolder != null) {
                                    mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                                    if (deleteTask.isSuccessful()) {
                                        getActivity().finish();
                                    } else {
                                        showSnackBarError(R.string.error_generic);
                                    }
                                }
                            }).addOnFailureListener(e -> {
                                if (mViewHolder != null) {
                                    mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                                    showSnackBarError(R.string.error_invalid_password);
                                }
                            });
                        } else if (mViewHolder != null) {
                            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
                            showSnackBarError(R.string.error_invalid_password);
                        }
                    });
        } else {
            showSnackBarError(R.string.error_empty_field);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks in the asynchronous callbacks depend on this reset.
        mViewHolder = null;
    }

    /**
     * Container for the views found in onCreateView, so they are looked up once.
     */
    static class ViewHolder {

        Button save;
        EditText oldPassword;
        EditText password;
        EditText passwordConfirm;
        ImageView back;
        ViewAnimator switcher;
        LottieAnimationView loader;
        TextInputLayout oldPasswordInputLayout;
    }
}
