/*
 * Epoxy model for the title row above a home rail: bind writes the title field into the TextView
 * that Holder finds once in bindView.
 */
package com.dorlevio.unfilmpourcesoir.fragment.home.views;

import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dorlevio.unfilmpourcesoir.R;

/**
 * Title row above each home rail. HomeSectionTitleViewModel_ adds the setters and listeners.
 */
public abstract class HomeSectionTitleViewModel extends EpoxyModelWithHolder<HomeSectionTitleViewModel.Holder> {

    /**
     * Package-private so the HomeSectionTitleViewModel_ subclass in this package can assign it
     * from its title setter.
     */
    String title;

    @Override
    public void bind(Holder holder) {
        holder.title.setText(title);
    }

    public static class Holder extends EpoxyHolder {
        TextView title;

        @Override
        protected void bindView(View itemView) {
            title = itemView.findViewById(R.id.title);
        }
    }
}
