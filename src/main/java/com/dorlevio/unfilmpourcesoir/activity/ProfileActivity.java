/*
 * Hosts one profile-related page per launch. startActivity stores a PROFILE_TYPE in the intent
 * extras and starts the screen for a result. onCreate reads the type back and shows the matching
 * fragment. Results arriving here are passed on only to the premium page.
 */
package com.dorlevio.unfilmpourcesoir.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.fragment.InfosAndLimitFragment;
import com.dorlevio.unfilmpourcesoir.fragment.TutoFragment;
import com.dorlevio.unfilmpourcesoir.fragment.profile.AvatarFragment;
import com.dorlevio.unfilmpourcesoir.fragment.profile.EditPasswordFragment;
import com.dorlevio.unfilmpourcesoir.fragment.profile.MyDataFragment;
import com.dorlevio.unfilmpourcesoir.fragment.profile.PremiumFragment;
import com.dorlevio.unfilmpourcesoir.fragment.profile.ProfileFragment;
import com.dorlevio.unfilmpourcesoir.fragment.profile.SettingsFragment;

public class ProfileActivity extends BaseActivity {

    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_EXTRA = "ARG_EXTRA";


    /**
     * Started for a result with request code 321, so the launching activity's onActivityResult
     * receives what this screen returns. The enum travels as a Serializable extra.
     */
    public static void startActivity(Activity activity, PROFILE_TYPE type) {
        Intent starter = new Intent(activity, ProfileActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_TYPE, type);

        starter.putExtras(bundle);

        activity.startActivityForResult(starter, 321);
    }

    /**
     * Each value maps to one fragment in onCreate. EDIT_PASSWORD and DELETE_ACCOUNT share
     * EditPasswordFragment, which gets false and true respectively.
     */
    public enum PROFILE_TYPE {
        MAIN_PAGE,
        AVATAR,
        EDIT_PASSWORD,
        DELETE_ACCOUNT,
        SETTINGS,
        PREMIUM,
        DATA,
        TUTO,
        INFOS_LIMITS
    }

    PROFILE_TYPE mType;
    /**
     * Set only for PREMIUM, so it stays null for every other type.
     */
    private Fragment mCurrentFragment;




    public ProfileActivity() {
        super(R.id.fragment_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic);
        mNoInternet = findViewById(R.id.offline_message);


        // startActivity always adds a bundle, so getExtras returns one here. A null type matches
        // no branch and leaves the container empty.
        mType = (PROFILE_TYPE) getIntent().getExtras().getSerializable(ARG_TYPE);

        if(mType == PROFILE_TYPE.MAIN_PAGE) {
            replaceFragment(ProfileFragment.newInstance());
        }
        else if(mType == PROFILE_TYPE.AVATAR) {
            replaceFragment(AvatarFragment.newInstance());
        }
        else if(mType == PROFILE_TYPE.EDIT_PASSWORD) {
            replaceFragment(EditPasswordFragment.newInstance(false));
        }
        else if(mType == PROFILE_TYPE.SETTINGS) {
            replaceFragment(SettingsFragment.newInstance());
        }
        else if(mType == PROFILE_TYPE.PREMIUM) {
            // Also kept in a field so that onActivityResult can forward results to it.
            mCurrentFragment = PremiumFragment.newInstance();
            replaceFragment(mCurrentFragment);
        }
        else if(mType == PROFILE_TYPE.DATA) {
            replaceFragment(MyDataFragment.newInstance());
        }
        else if(mType == PROFILE_TYPE.TUTO) {
            replaceFragment(TutoFragment.newInstance());
        }
        else if(mType == PROFILE_TYPE.INFOS_LIMITS) {
            replaceFragment(InfosAndLimitFragment.newInstance());
        }
        else if(mType == PROFILE_TYPE.DELETE_ACCOUNT) {
            replaceFragment(EditPasswordFragment.newInstance(true));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BaseActivity's sign-in and logout handling runs first through super. Only the premium
        // fragment then receives the raw result.
        if(mCurrentFragment != null) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragment = null;
    }


}
