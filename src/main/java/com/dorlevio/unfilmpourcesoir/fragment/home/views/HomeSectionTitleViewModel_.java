/*
 * Epoxy model for the home screen's section header that holds one title string and four optional
 * lifecycle listeners, all set through chainable builder methods that return this class. Every
 * setter calls onMutation first, and addTo plus the pre- and post-bind checks let Epoxy detect
 * state changed after the model joined a controller. equals and hashCode decide what Epoxy's
 * diffing treats as a changed model: the title by value and each listener only by whether it is
 * set. createNewHolder and getDefaultLayout supply the holder and layout the model binds to.
 */
package com.dorlevio.unfilmpourcesoir.fragment.home.views;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.dorlevio.unfilmpourcesoir.R;

public class HomeSectionTitleViewModel_ extends HomeSectionTitleViewModel
    implements GeneratedModel<HomeSectionTitleViewModel.Holder>, HomeSectionTitleViewModelBuilder {
  /**
   * Optional callbacks invoked from handlePostBind, unbind and the two visibility methods; each
   * stays null until its setter runs and is cleared again by reset.
   */
  private OnModelBoundListener<HomeSectionTitleViewModel_, HomeSectionTitleViewModel.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<HomeSectionTitleViewModel_, HomeSectionTitleViewModel.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<HomeSectionTitleViewModel_, HomeSectionTitleViewModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<HomeSectionTitleViewModel_, HomeSectionTitleViewModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Records the model's state at the moment it joins the controller, so the checks in
    // handlePreBind and handlePostBind have something to compare against.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final HomeSectionTitleViewModel.Holder object, final int position) {
    // Compares the current state with the one captured in addTo, so a setter called between adding
    // and binding is reported with this message.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final HomeSectionTitleViewModel.Holder object, int position) {
    // The listener runs after the view is bound; the check that follows catches a listener or bind
    // that changed the model during the call.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public HomeSectionTitleViewModel_ onBind(
      OnModelBoundListener<HomeSectionTitleViewModel_, HomeSectionTitleViewModel.Holder> listener) {
    // onMutation runs before the assignment so Epoxy can reject the change while this model is
    // already in a controller.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(HomeSectionTitleViewModel.Holder object) {
    // The parent unbinds first and then the listener is told; both visibility methods below use
    // the opposite order, listener before parent.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public HomeSectionTitleViewModel_ onUnbind(
      OnModelUnboundListener<HomeSectionTitleViewModel_, HomeSectionTitleViewModel.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final HomeSectionTitleViewModel.Holder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public HomeSectionTitleViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<HomeSectionTitleViewModel_, HomeSectionTitleViewModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth,
      final HomeSectionTitleViewModel.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public HomeSectionTitleViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<HomeSectionTitleViewModel_, HomeSectionTitleViewModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public HomeSectionTitleViewModel_ title(String title) {
    onMutation();
    // Title is the only content field; changing it changes equals and hashCode, so Epoxy's diff
    // sees a different model and rebinds the header.
    this.title = title;
    return this;
  }

  public String title() {
    return title;
  }

  /**
   * Each id and display overload only forwards to EpoxyModel and narrows the return type, so
   * builder chains keep access to title and the listener setters.
   */
  @Override
  public HomeSectionTitleViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public HomeSectionTitleViewModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public HomeSectionTitleViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public HomeSectionTitleViewModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public HomeSectionTitleViewModel_ id(@Nullable CharSequence key1, @Nullable CharSequence... keys) {
    super.id(key1, keys);
    return this;
  }

  @Override
  public HomeSectionTitleViewModel_ id(@Nullable CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public HomeSectionTitleViewModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public HomeSectionTitleViewModel_ spanSizeOverride(
      @Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public HomeSectionTitleViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public HomeSectionTitleViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public HomeSectionTitleViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected HomeSectionTitleViewModel.Holder createNewHolder() {
    return new HomeSectionTitleViewModel.Holder();
  }

  @LayoutRes
  @Override
  protected int getDefaultLayout() {
    // Used unless layout(int) above has set a different layout.
    return R.layout.item_header_home;
  }

  @Override
  public HomeSectionTitleViewModel_ reset() {
    // Listeners and title are cleared here before super.reset handles the base model's own fields.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    title = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof HomeSectionTitleViewModel_)) return false;
    if (!super.equals(o)) return false;
    HomeSectionTitleViewModel_ that = (HomeSectionTitleViewModel_) o;
    // Listeners compare only by whether each is set, not by instance, so two headers differing
    // only in a new listener object count as equal and are not rebound.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    // Null-safe title check: two null titles are equal, a null and a non-null title are not.
    if (title != null ? !title.equals(that.title) : that.title != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each listener adds 1 or 0, matching equals; with all four unset and a null title, a parent
    // hash h ends as h multiplied by 31 five times, wrapping on int overflow.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (title != null ? title.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Only the title is printed here; listeners are left out and the parent's text follows the
    // closing brace.
    return "HomeSectionTitleViewModel_{"
        + "title=" + title
        + "}"
        + super.toString();
  }
}
