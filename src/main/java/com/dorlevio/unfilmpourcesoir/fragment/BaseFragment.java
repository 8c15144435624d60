/*
 * Base fragment whose onCreate only forwards to Fragment, adding no state or behaviour.
 */
package com.dorlevio.unfilmpourcesoir.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
