/*
 * Opens the actor screen. startActivity puts the chosen Cast and an isCast flag into the launching
 * intent's extras. onCreate then inflates the generic layout, binds the offline banner for
 * BaseActivity and shows an ActorDetailsFragment in the fragment container.
 */
package com.dorlevio.unfilmpourcesoir.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.fragment.ActorDetailsFragment;
import com.dorlevio.unfilmpourcesoir.model.Cast;

public class ActorActivity extends BaseActivity {

    public static final String EXTRA_IS_CAST = "EXTRA_IS_CAST";
    public static final String EXTRA_ACTOR = "EXTRA_ACTOR";


    /**
     * Both values travel as intent extras, because the fragment is created with no arguments of
     * its own. Cast must be Parcelable or Serializable for putExtra to accept it.
     */
    public static void startActivity(Activity activity, Cast cast, boolean isCast) {
        Intent starter = new Intent(activity, ActorActivity.class);
        starter.putExtra(EXTRA_ACTOR, cast);
        starter.putExtra(EXTRA_IS_CAST, isCast);
        activity.startActivity(starter);
    }


    public ActorActivity() {
        super(R.id.fragment_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic);
        // This must follow setContentView, since the banner view exists only once the layout is
        // inflated. BaseActivity's showNoInternet skips the view update while this field is null.
        mNoInternet = findViewById(R.id.offline_message);

        replaceFragment(ActorDetailsFragment.newInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
