/*
 * Base for profile screens: setLayout wires an optional back button to finish the activity and
 * keeps the root view that showSnackBarError needs for long error snackbars.
 */
package com.dorlevio.unfilmpourcesoir.fragment.profile;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.fragment.BaseFragment;

public class BaseProfileFragment extends BaseFragment {

    View rootLayout;

    protected void setLayout(View view){
        if(view != null && view.findViewById(R.id.back) != null) {
            view.findViewById(R.id.back).setOnClickListener(view1 -> getActivity().finish());
        }

        this.rootLayout = view;
    }

    protected void showSnackBarError(int resId){
        // Errors raised before setLayout has run are silently dropped.
        if(rootLayout != null) {
            Snackbar.make(rootLayout, resId, Snackbar.LENGTH_LONG).show();
        }
    }

}
