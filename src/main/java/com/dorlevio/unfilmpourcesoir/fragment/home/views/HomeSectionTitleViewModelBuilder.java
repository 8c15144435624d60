/*
 * Chainable setter contract for HomeSectionTitleViewModel_: each method returns the builder, so a
 * title row can be configured in one expression before it is added to a controller. The methods
 * cover lifecycle and visibility listeners, the title text, the Epoxy id and the layout options.
 */
package com.dorlevio.unfilmpourcesoir.fragment.home.views;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * The chainable setters of HomeSectionTitleViewModel_.
 */
public interface HomeSectionTitleViewModelBuilder {
    /**
     * Listener types are bound to HomeSectionTitleViewModel_ and its Holder, so callbacks receive
     * the concrete model and its views.
     */
    HomeSectionTitleViewModelBuilder onBind(OnModelBoundListener<HomeSectionTitleViewModel_, HomeSectionTitleViewModel.Holder> listener);

    HomeSectionTitleViewModelBuilder onUnbind(OnModelUnboundListener<HomeSectionTitleViewModel_, HomeSectionTitleViewModel.Holder> listener);

    HomeSectionTitleViewModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeSectionTitleViewModel_, HomeSectionTitleViewModel.Holder> listener);

    HomeSectionTitleViewModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<HomeSectionTitleViewModel_, HomeSectionTitleViewModel.Holder> listener);

    /**
     * The only content attribute; it becomes the text that bind writes into the row.
     */
    HomeSectionTitleViewModelBuilder title(String title);

    /**
     * Each id overload derives the model's Epoxy id, which must be unique among the models of one
     * list for diffing to track the row correctly.
     */
    HomeSectionTitleViewModelBuilder id(long id);

    HomeSectionTitleViewModelBuilder id(@Nullable Number... ids);

    HomeSectionTitleViewModelBuilder id(long id1, long id2);

    HomeSectionTitleViewModelBuilder id(@Nullable CharSequence key);

    HomeSectionTitleViewModelBuilder id(@Nullable CharSequence key1, @Nullable CharSequence... keys);

    HomeSectionTitleViewModelBuilder id(@Nullable CharSequence key, long id);

    /**
     * Replaces the layout resource the row is inflated from.
     */
    HomeSectionTitleViewModelBuilder layout(@LayoutRes int layoutRes);

    /**
     * Lets the row claim a different span count in a grid; null keeps the default span.
     */
    HomeSectionTitleViewModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
