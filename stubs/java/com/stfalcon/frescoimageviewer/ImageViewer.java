// Stand-in for FrescoImageViewer's ImageViewer (com.github.stfalcon:frescoimageviewer is not
// served): a full-screen dialog paging through the images at the URLs given (loaded with Picasso),
// from the start position, with the overlay view on top; the change listener hears the position
// shown, the start one included.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageViewer {

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public static class Builder<T> {

        private final Context context;
        private final List<T> images;
        private int startPosition;
        private OnImageChangeListener imageChangeListener;
        private View overlayView;

        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> setStartPosition(int startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener imageChangeListener) {
            this.imageChangeListener = imageChangeListener;
            return this;
        }

        public Builder<T> setOverlayView(View overlayView) {
            this.overlayView = overlayView;
            return this;
        }

        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.dialog.show();
            return viewer;
        }
    }

    private final Dialog dialog;

    private ImageViewer(final Builder<?> builder) {
        final Context context = builder.context;
        ViewPager pager = new ViewPager(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A plain ImageView holds each page, so it cannot be pinched to zoom or swiped
                // away to close, unlike FrescoImageViewer, whose pages support both.
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each element becomes a URL through String.valueOf and is loaded by Picasso,
                // whereas FrescoImageViewer loads through Fresco and can map other element types
                // to URLs with a formatter.
                Picasso.get().load(String.valueOf(builder.images.get(position))).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(builder.startPosition, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (builder.imageChangeListener != null) {
                    builder.imageChangeListener.onImageChange(position);
                }
            }
        });

        FrameLayout root = new FrameLayout(context);
        root.addView(pager);
        if (builder.overlayView != null) {
            root.addView(builder.overlayView);
        }
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        if (builder.imageChangeListener != null) {
            builder.imageChangeListener.onImageChange(pager.getCurrentItem());
        }
    }
}
