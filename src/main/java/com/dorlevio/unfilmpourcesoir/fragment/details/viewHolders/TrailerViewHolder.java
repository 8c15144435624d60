/*
 * Shows one video of the movie as a thumbnail with its title and hands the video to the listener
 * on tap. The bound position is the index into the movie's video list. The thumbnail comes from a
 * high-resolution image URL template, with a second template used if that load fails.
 */
package com.dorlevio.unfilmpourcesoir.fragment.details.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevio.unfilmpourcesoir.R;
import com.dorlevio.unfilmpourcesoir.application.Application;
import com.dorlevio.unfilmpourcesoir.fragment.details.InfosMasterAdapter;
import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.model.Movie;
import com.dorlevio.unfilmpourcesoir.model.Video;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class TrailerViewHolder extends InfosViewHolder {
    public ImageView image;
    public View root;
    public TextView title;
    private InfosMasterAdapter.onItemClicked mOnItemClicked;

    public TrailerViewHolder(View itemView, InfosMasterAdapter.onItemClicked onItemClicked) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        root = itemView.findViewById(R.id.root);
        title = itemView.findViewById(R.id.title);
        mOnItemClicked = onItemClicked;
        // The row height follows the screen width at about 16:9: a 1080-pixel-wide screen gives
        // 1080 / 1.7777 = 607.5, truncated to 607.
        root.getLayoutParams().height = (int) (ViewHelper.getScreenWidth() / 1.7777);
    }


    @Override
    public void bindViewHolder(Movie movie, int position) {
        // The position is used directly as the list index; a null movie, a missing list or an
        // out-of-range position leaves the row as it was last bound.
        if (movie != null && movie.getVideos() != null && position < movie.getVideos().size()) {
            Video video = movie.getVideos().get(position);
            if (video != null)
                bindVideo(video);
        }
    }

    private void bindVideo(Video video) {
        title.setText(video.getName());
        // Without a key no image is requested, so the image view keeps whatever it showed before.
        if (video.getKey() != null) {
            String url = String.format(Application.getInstance().getContext().getString(R.string.youtube_thumb_hd_url), video.getKey());
            // Both loads skip reading and writing Picasso's memory cache. On failure, onError
            // retries once with the youtube_thumb_0_url template; if that also fails, the view is
            // left as it was.
            Picasso.get().load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(image, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    String url = String.format(Application.getInstance().getContext().getString(R.string.youtube_thumb_0_url), video.getKey());
                    Picasso.get().load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(image);
                }
            });
        }
        // The tap listener is set even when the video has no key.
        root.setOnClickListener(v -> {
            if (mOnItemClicked != null)
                mOnItemClicked.onVideoClicked(video);
        });
    }
}
