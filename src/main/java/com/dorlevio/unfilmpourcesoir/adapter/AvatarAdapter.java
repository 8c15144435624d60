package com.dorlevio.unfilmpourcesoir.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevio.unfilmpourcesoir.helper.ViewHelper;
import com.dorlevio.unfilmpourcesoir.model.Avatar;

/**
 * The endless avatar carousel: position n shows avatar n modulo the number of avatars, the same
 * mapping AvatarFragment uses to read the chosen one back.
 */
public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        int size = ViewHelper.dpToPixel(120);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.image.setImageResource(Avatar.values()[position % Avatar.values().length].res);
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
