/*
 * Profile edit screen where the user picks an avatar from a horizontally snapping carousel and
 * types a pseudonym, then saves both. onCreateView inflates the layout and caches its views in a
 * ViewHolder; onActivityCreated wires the carousel, scroll tracking and the save button, then
 * preloads the stored profile. Scrolling updates mCurrentTarget with the snapped adapter position,
 * and saving maps it to an Avatar by modulo, validates the pseudonym, checks Firestore for
 * uniqueness when needed and calls update, which finishes the activity on success.
 */
package com.dorlevio.unfilmpourcesoir.fragment.profile;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewAnimator;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.adapter.AvatarAdapter;
import com.dorlevio.unfilmpourcesoir.manager.ProfileManager;
import com.dorlevio.unfilmpourcesoir.model.Avatar;
import com.dorlevio.unfilmpourcesoir.widget.CenterZoomLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.Nullable;

public class AvatarFragment extends BaseProfileFragment {

    /**
     * Child indexes of the ViewAnimator: 0 shows the loader, 1 shows the form.
     */
    private final static int VIEW_LOADING = 0;
    private final static int VIEW_CONTENT = 1;

    static class ViewHolder{
        RecyclerView recyclerview;
        EditText pseudo;
        LottieAnimationView loader;
        Button save;
        ViewAnimator swicther;
    }

    public static AvatarFragment newInstance(){
        return new AvatarFragment();
    }

    private ViewHolder mViewHolder;
    /**
     * Holds a carousel adapter position, not an avatar index; readers take it modulo the number of
     * avatars.
     */
    private int mCurrentTarget;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_avatar, container, false);
        // Registers the root for snackbars and the back button before the views are looked up.
        setLayout(rootView);

        mViewHolder = new ViewHolder();
        mViewHolder.recyclerview = rootView.findViewById(R.id.recyclerview);
        mViewHolder.save = rootView.findViewById(R.id.save);
        mViewHolder.pseudo = rootView.findViewById(R.id.pseudo);
        mViewHolder.swicther = rootView.findViewById(R.id.swicther);
        mViewHolder.loader = rootView.findViewById(R.id.loader);

        return rootView;
    }

    @Override public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        CenterZoomLayoutManager manager = new CenterZoomLayoutManager(getActivity(), RecyclerView.HORIZONTAL);

        AvatarAdapter adapter = new AvatarAdapter();

        mViewHolder.recyclerview.setLayoutManager(manager);
        mViewHolder.recyclerview.setAdapter(adapter);

        LinearSnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView(mViewHolder.recyclerview);


        // The ** key path matches every layer, so the whole loader animation is tinted with the
        // accent color.
        mViewHolder.loader.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                frameInfo -> new SimpleColorFilter(ContextCompat.getColor(this.getActivity(), R.color.colorAccent))
        );

        mViewHolder.recyclerview.getLayoutManager().scrollToPosition(1073741823);


        mViewHolder.recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                manager.processScale();
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only when scrolling stops does the snap helper's centered view become the
                // current target; positions passed during a fling are ignored.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = helper.findSnapView(manager);
                    int pos = manager.getPosition(centerView);

                    mCurrentTarget = pos;
                    Log.e("Snapped Item Position:", "" + pos);
                }

            }
        });

        mViewHolder.save.setOnClickListener(view -> {
            String pseudo = mViewHolder.pseudo.getText().toString().toLowerCase();
            // Maps the adapter position onto an avatar: with, say, 5 avatars, position 53 gives
            // index 3.
            int position = mCurrentTarget % Avatar.values().length;
            Avatar avatar = Avatar.values()[position];

            // The loader is shown before validation, so each rejecting branch switches back to the
            // form itself.
            mViewHolder.swicther.setDisplayedChild(VIEW_LOADING);

            // Rejects an empty name, a name of 40 or more characters, or an index outside the
            // avatar array.
            if(TextUtils.isEmpty(pseudo) || position < 0 || position >= Avatar.values().length || pseudo.length() >= 40){
                mViewHolder.swicther.setDisplayedChild(VIEW_CONTENT);
                showSnackBarError(R.string.error_bad_pseudo);
            } else if (ProfileManager.getInstance().getPseudo().toLowerCase().equals(pseudo)){
                update(pseudo, avatar);
            }else if(pseudo.length() > 3){
                // check if exist when 4 or + caracter
                FirebaseFirestore.getInstance().collection("profile").whereEqualTo("pseudo", pseudo).get().addOnCompleteListener(task -> {
                   // Only a successful query with zero matching profiles allows the update; a
                   // failed query also lands in the already-exists branch.
                   if(task.isSuccessful() && task.getResult() != null && task.getResult().getDocuments() != null && task.getResult().getDocuments().size() == 0){
                       update(pseudo, avatar);
                   }else{
                       if(mViewHolder != null){
                           mViewHolder.swicther.setDisplayedChild(VIEW_CONTENT);
                           showSnackBarError(R.string.error_pseudo_already_exists);
                       }
                   }
                });
            }else{
                // Reached for new names of 1 to 3 characters.
                mViewHolder.swicther.setDisplayedChild(VIEW_CONTENT);
                showSnackBarError(R.string.error_pseudo_more_than_three_char);
            }
        });

        // Preloads the stored profile; mCurrentTarget holds the avatar id until the first snap
        // replaces it with an adapter position.
        mViewHolder.pseudo.setText(ProfileManager.getInstance().getPseudo());
        mCurrentTarget = ProfileManager.getInstance().getAvatarId();
        mViewHolder.swicther.setDisplayedChild(VIEW_CONTENT);
        // Jumps to the start of the tenth pass through the avatars, then 200 ms later smoothly
        // scrolls to the matching item one pass further plus one: with 5 avatars and id 2, the
        // jump goes to 45 and the scroll to 10*5+1+2 = 53.
        manager.scrollToPositionWithOffset(9 * Avatar.values().length, 0);
        new Handler().postDelayed(() ->
                        mViewHolder.recyclerview.smoothScrollToPosition(10 * Avatar.values().length + 1 + mCurrentTarget % Avatar.values().length)
               ,200);

    }

    private void update(String pseudo, Avatar avatar){
        // The profile write runs on the io scheduler and its result is handled on the main thread,
        // where views may be touched.
        ProfileManager.getInstance().updateProfile(pseudo, avatar.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
            // Local profile values are stored only after the remote update succeeds, and only
            // while the fragment still has an activity.
            if(getActivity() != null) {
                ProfileManager.getInstance().setPseudo(pseudo.toLowerCase());
                ProfileManager.getInstance().setAvatarId(avatar.id);
                getActivity().finish();
            }
        }, throwable -> {
            // On failure the form is shown again so the user can retry.
            if(mViewHolder != null){
                mViewHolder.swicther.setDisplayedChild(VIEW_CONTENT);
                showSnackBarError(R.string.error_generic);
            }
        });
    }

}
