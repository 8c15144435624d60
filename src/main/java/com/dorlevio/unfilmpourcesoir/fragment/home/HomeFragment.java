/*
 * Home screen that fetches the newest sections document from Firestore and shows it as carousels
 * through HomeControler. onCreateView inflates the layout and caches the recycler and loader
 * views. onActivityCreated tints the loader and starts the first load, and reTryLoading runs the
 * same load again. Each reload moves the base loading views from loading to content or error, and
 * on success replaces the recycler's controller with a new one built from the parsed sections.
 */
package com.dorlevio.unfilmpourcesoir.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.fragment.BaseLoadingFragment;
import com.dorlevio.unfilmpourcesoir.fragment.home.controler.HomeControler;
import com.dorlevio.unfilmpourcesoir.helper.LanguageHelper;
import com.dorlevio.unfilmpourcesoir.helper.SectionsHelper;
import com.dorlevio.unfilmpourcesoir.interfaces.ReloadFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.onBackFragment;
import com.dorlevio.unfilmpourcesoir.interfaces.onLoggedFragment;
import com.dorlevio.unfilmpourcesoir.model.Section;

import java.util.List;

public class HomeFragment extends BaseLoadingFragment implements ReloadFragment, onLoggedFragment, onBackFragment {

    private ViewHolder mViewHolder;

    /**
     * No arguments are needed; the empty bundle only gives the fragment a non-null arguments
     * object.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Registers the root view with the base loading fragment before the view holder is filled.
        setLayout(view);
        mViewHolder = new ViewHolder();
        mViewHolder.recyclerView = view.findViewById(R.id.recyclerView);
        mViewHolder.loader = view.findViewById(R.id.loader);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The "**" key path matches every layer of the animation, so the whole loader is drawn in
        // the accent color.
        mViewHolder.loader.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                frameInfo -> new SimpleColorFilter(getResources().getColor(R.color.colorAccent)));
        // The first load runs here, once the views cached in onCreateView exist.
        reload();
    }

    @Override
    protected void reTryLoading() {
        reload();
    }

    /**
     * Login and logout leave the home content unchanged.
     */
    @Override
    public void logoutIsDone() {

    }

    @Override
    public void loginIsDone() {

    }

    @Override
    public void reload() {
        showLoading();
        // The collection name is "sections_" followed by the device language's string form;
        // ordering by "ts" descending with a limit of 1 fetches only the newest document.
        FirebaseFirestore.getInstance().collection("sections_" + LanguageHelper.getDeviceLanguage().toString()).orderBy("ts", Query.Direction.DESCENDING).limit(1).get().addOnCompleteListener(task -> {
           // A failed task and an empty result both end in the error state. Once the fragment has
           // left its activity, nothing is shown.
           if (isAdded() && task.isSuccessful() && task.getResult() != null && task.getResult().getDocuments() != null && task.getResult().getDocuments().size() > 0) {
               List<Section> sections = SectionsHelper.parseData(task.getResult().getDocuments());
               // Every successful reload builds a new controller and sets it on the recycler,
               // replacing the previous one; true is passed as the controller's second data value.
               HomeControler homeController = new HomeControler(getActivity());
               mViewHolder.recyclerView.setController(homeController);
               homeController.setData(sections, true);
               showContent();
           } else {
               if (isAdded()) {
                   showError(getString(R.string.error_generic));
               }
           }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void updateAccount() {

    }

    @Override
    public void reloadIfSomethingChanged() {

    }

    @Override
    public void editMode(boolean editModeEnabled) {

    }

    /**
     * The account, change and edit-mode hooks do nothing here, and the screen reports that it is
     * never in edit mode.
     */
    @Override
    public boolean isEditMode() {
        return false;
    }


    /**
     * Views looked up in onCreateView and used by onActivityCreated and reload.
     */
    static class ViewHolder {
        EpoxyRecyclerView recyclerView;
        LottieAnimationView loader;
    }
}
