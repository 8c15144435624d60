/*
 * Binds a row of two cast cards from a movie's cast list. The card for the given position gets
 * that cast member, and the second card gets the next one or is hidden when the list ends there.
 * The constructor sizes both cards once from the screen width. bindCast fills a card's photo,
 * name, role, click handler and favorite button, and reports clicks and favorite changes through
 * the shared item listener.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.activity.BaseActivity;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.fragment.details.InfosMasterAdapter;
import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.manager.FavoriteManager;
import com.dorlevio.unfilmpourcesoir.model.Cast;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.widget.MyShineButton;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class ActorsViewHolder extends InfosViewHolder {

    public ImageView profile;
    public TextView name;
    public TextView role;
    public View      root;
    public View layoutContent;
    public MyShineButton like;


    public ImageView profile2;
    public TextView name2;
    public TextView role2;
    public View root2;
    public View layoutContent2;
    public MyShineButton like2;


    private InfosMasterAdapter.onItemClicked mOnItemClicked;
    private BaseActivity activity;

    public ActorsViewHolder(View itemView, InfosMasterAdapter.onItemClicked listener, BaseActivity activity) {
        super(itemView);

        profile = itemView.findViewById(R.id.profile_image);
        name = itemView.findViewById(R.id.name);
        role = itemView.findViewById(R.id.role);
        root = itemView.findViewById(R.id.root);
        layoutContent = itemView.findViewById(R.id.layout_content);
        like = itemView.findViewById(R.id.like);


        profile2 = itemView.findViewById(R.id.profile_image2);
        name2 = itemView.findViewById(R.id.name2);
        role2 = itemView.findViewById(R.id.role2);
        root2 = itemView.findViewById(R.id.root2);
        layoutContent2 = itemView.findViewById(R.id.layout_content2);
        like2 = itemView.findViewById(R.id.like2);

        // Each card takes half the screen width minus 15 dp; on a 1080 px wide screen where
        // dpToPixel(15) gives 45, that is 540 - 45 = 495 px.
        int padding = ViewHelper.dpToPixel(15);
        int halfScreenWidth = ((ViewHelper.getScreenWidth() / 2));
        int cardWidth =  halfScreenWidth - padding;
        layoutContent.getLayoutParams().width = cardWidth;

        // The height keeps a fixed width-to-height ratio of 0.6678, so a 495 px card becomes 495 /
        // 0.6678 ≈ 741.2, cast to 741 px; the roots and the second card reuse that height so both
        // cards line up.
        layoutContent.getLayoutParams().height = (int) (cardWidth / 0.6678);
        root.getLayoutParams().height = layoutContent.getLayoutParams().height;

        layoutContent2.getLayoutParams().width = cardWidth;
        layoutContent2.getLayoutParams().height = layoutContent.getLayoutParams().height;
        root2.getLayoutParams().height = layoutContent2.getLayoutParams().height;

        mOnItemClicked = listener;
        this.activity = activity;
    }


    @Override
    public void bindViewHolder(Movie movie, int position) {
        // Nothing is bound when the movie or its cast list is null or the position is past the
        // end, so the views keep what they showed before.
        if (movie != null && movie.getCasts() != null && position < movie.getCasts().size()) {

            Cast cast = movie.getCasts().get(position);
            if (cast != null) bindCast(cast, name, profile, role, root, like);


            // The second card takes the next cast entry; when the first card holds the last entry,
            // the second card is hidden instead.
            int pos2 = position + 1;
            if (pos2 < movie.getCasts().size()) {
                Cast cast2 = movie.getCasts().get(pos2);
                bindCast(cast2, name2, profile2, role2, root2, like2);
            }else{

                // INVISIBLE rather than GONE keeps the empty card's space, so a lone last card
                // stays where it would be in a full row.
                clearView(root2);
            }
        }
    }


    private void bindCast(final Cast cast, TextView nameView, ImageView profileImage, TextView roleText , View rootView , MyShineButton likeButton){

        // The card is made visible again because a recycled holder may have hidden it in
        // clearView.
        rootView.setVisibility(View.VISIBLE);

        // Actor photos load at the w500 size and skip the memory-cache lookup; without a path the
        // placeholder itself is loaded, so a recycled card does not keep the previous photo.
        if (cast.getProfilePath() != null) {
            Picasso.get().load(Application.getInstance().getContext().getString(R.string.tmdb_image_url) + "w500/" + cast.getProfilePath())
                    .placeholder(R.drawable.avatar_placeholder)
                    .noFade()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(profileImage);

        }else{
            Picasso.get().load(R.drawable.avatar_placeholder)
                    .noFade()
                    .into(profileImage);
        }
        // A null name or character empties its view, so a recycled row does not keep the
        // previous actor's text.
        nameView.setText(cast.getName() != null ? cast.getName() : "");
        roleText.setText(cast.getCharacter() != null ? cast.getCharacter() : "");

        rootView.setOnClickListener(v -> {
            if (mOnItemClicked != null) {
                mOnItemClicked.onActorClicked(cast);
            }
        });

        // The favorite state is looked up by the cast id as a string under the FAVORITE type, and
        // each toggle reports the new state with this cast to the listener.
        likeButton.setChecked(FavoriteManager.getInstance().exists(String.valueOf(cast.getId()), FavoriteManager.FAVORITE_MASTER_TYPE.FAVORITE), false);
        likeButton.setBaseActivity(activity);
        likeButton.setVisibility(View.VISIBLE);
        likeButton.setOnCheckStateChangeListener((v, isChecked) -> {
            mOnItemClicked.onActorAddedToFavorites(isChecked, cast);
        });
    }

    private void clearView(View rootView){
        rootView.setVisibility(View.INVISIBLE);
    }

}
