/*
 * Opens the search screen. startActivity accepts any Context, and onCreate inflates the search
 * layout, binds the offline banner and shows a SearchFragment in the container.
 */
package com.dorlevio.unfilmpourcesoir.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.fragment.SearchFragment;

public class SearchActivity extends BaseActivity {

    /**
     * Uses a plain startActivity, not a start for result, so nothing comes back to the caller's
     * onActivityResult.
     */
    public static void startActivity(Context context) {
        Intent starter = new Intent(context, SearchActivity.class);
        context.startActivity(starter);
    }

    public SearchActivity() {
        super(R.id.fragment_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mNoInternet = findViewById(R.id.offline_message);

        replaceFragment(SearchFragment.newInstance());
    }

}
