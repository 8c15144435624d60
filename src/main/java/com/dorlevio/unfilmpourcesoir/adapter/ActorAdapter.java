/*
 * Binds a list of Cast entries into actor cards sized for two per row. Each card loads the profile
 * photo with Glide from the TMDB image URL string plus a w185 size segment, or loads the
 * placeholder when there is no path, and shows the actor's name and character. The view holder
 * sets fixed card sizes from the screen width. Binding mirrors the side padding between even and
 * odd positions. A tap forwards the Cast and its image view to the registered listener.
 */
package com.dorlevio.unfilmpourcesoir.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.model.Cast;

import java.util.List;

public class ActorAdapter extends RecyclerView.Adapter<ActorAdapter.MyViewHolder> {

    private onActorClickedListener mOnActorClickedListener;
    private List<Cast> mCasts;
    private Context mContext;
    private int mScreenWidth;

    public ActorAdapter(Context context, List<Cast> casts) {
        mCasts = casts;
        mScreenWidth = ViewHelper.getScreenWidth();
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_actor, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The list entry is read before the null check, so position must be inside mCasts.
        final Cast cast = mCasts.get(position);

        if (cast == null || holder == null) {
            return;
        }

        // Shared by both loads below; the placeholder shows while a photo is loading.
        RequestOptions myOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.avatar_placeholder)
                .skipMemoryCache(false);
        if(cast.getProfilePath() != null) {
            // The URL is the tmdb_image_url string, then "w185/", then the profile path.
            Glide.with(Application.getInstance().getContext())
                    .load(mContext.getString(R.string.tmdb_image_url) + "w185/" + cast.getProfilePath())
                    .apply(myOptions)
                    .into(holder.profile);
        } else {
            // Loading the placeholder explicitly replaces a photo that a recycled holder may still
            // show.
            Glide.with(Application.getInstance().getContext())
                    .load(R.drawable.avatar_placeholder)
                    .apply(myOptions)
                    .into(holder.profile);
        }

        // A null name or role empties the view, so a recycled holder keeps no previous text.
        if (cast.getName() != null) {
            holder.name.setText(cast.getName());
        } else {
            holder.name.setText("");
        }

        if (cast.getCharacter() != null) {
            holder.role.setText(cast.getCharacter());
        } else {
            holder.role.setText("");
        }

        // The listener field is read at tap time, so a listener set after binding is still used.
        holder.root.setOnClickListener(v -> {
            if (mOnActorClickedListener != null) {
                mOnActorClickedListener.onActorClicked(cast, holder.profile);
            }
        });

        // Even positions get 10 dp left and 5 dp right, odd ones the reverse; with even items in
        // the left column, the outer edges get 10 dp and the two 5 dp sides meet to make a 10 dp
        // gap.
        if (position%2 == 0) {
            holder.root.setPadding(ViewHelper.dpToPixel(10), 0, ViewHelper.dpToPixel(5), 0);
        } else {
            holder.root.setPadding(ViewHelper.dpToPixel(5), 0, ViewHelper.dpToPixel(10), 0);
        }
    }

    @Override
    public int getItemCount() {
        // mCasts must not be null, since its size is read directly.
        return mCasts.size();
    }

    public void setActorClickedListener(onActorClickedListener onActorClickedListener) {
        this.mOnActorClickedListener = onActorClickedListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView profile;
        public TextView name;
        public TextView role;
        public View root;
        public View layoutContent;

        public MyViewHolder(View view) {
            super(view);

            profile = view.findViewById(R.id.profile_image);
            name = view.findViewById(R.id.name);
            role = view.findViewById(R.id.role);
            root = view.findViewById(R.id.root);
            layoutContent = view.findViewById(R.id.layout_content);

            int realPadding = ViewHelper.dpToPixel(15);
            // itemWidth is half the screen width minus 15 dp. For example, with a 1080 px
            // screen and dpToPixel(15) = 45, the width is 540 - 45 = 495 px, the height is 495 /
            // 0.6678 ≈ 741 px, and root is 741 plus dpToPixel(10).
            int itemWidth = ViewHelper.getScreenWidth()/2 - realPadding;
            layoutContent.getLayoutParams().width = itemWidth;
            // Width divided by height; dividing the width by it gives a card taller than it is
            // wide.
            double ratio = 0.6678; // Base on view size.
            layoutContent.getLayoutParams().height = (int) (itemWidth/ratio);
            // Root is 10 dp taller than the content.
            root.getLayoutParams().height = layoutContent.getLayoutParams().height + ViewHelper.dpToPixel(10);
        }
    }

    public interface onActorClickedListener {
        void onActorClicked(Cast cast, ImageView imageView);
    }

}
