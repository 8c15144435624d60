/*
 * Pins a header over the top of a RecyclerView. On every draw pass onDrawOver takes the first
 * child's adapter position and asks the StickyHeaderInterface for that item's header position,
 * layout and data. It then inflates and binds a new header view, sizes it to the list with
 * fixLayoutSize, and draws it after the items. When a header row's bounds straddle the drawn
 * header's bottom edge, the canvas is shifted up so that row seems to push the pinned header off.
 */
package com.dorlevio.unfilmpourcesoir.widget;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the item at the top of the list over the list, so it stays in sight while
 * the list scrolls. The adapter tells which positions are headers and binds the header view.
 */
public class StickHeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Maps positions to headers and binds them, and is asked again on every draw pass.
     */
    private final StickyHeaderInterface mListener;

    public StickHeaderItemDecoration(@NonNull StickyHeaderInterface listener) {
        mListener = listener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Child 0 is the topmost laid-out view; an empty list has none, so nothing is drawn.
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        // A child without a known adapter position, for example while it is being removed, gives
        // NO_POSITION, and that frame draws no header.
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        int headerPosition = mListener.getHeaderPositionForItem(topChildPosition);
        // Inflated with attachToRoot false, the header gets the list's layout params but is never
        // added to it, only drawn.
        View header = LayoutInflater.from(parent.getContext()).inflate(mListener.getHeaderLayout(headerPosition), parent, false);
        mListener.bindHeaderData(header, headerPosition);
        // Until it is measured and laid out the header reports zero sizes, so getBottom and
        // getHeight below would be useless.
        fixLayoutSize(parent, header);

        // The next header pushes the current one up as it reaches it.
        View childInContact = getChildInContact(parent, header.getBottom());
        // save and restore keep the translation from reaching anything drawn on this canvas later.
        c.save();
        if (childInContact != null && mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            // Example: with a header 48 high and the next header's top at 30, the shift is 30 − 48
            // = −18, so the pinned header draws 18 px above the top.
            c.translate(0, childInContact.getTop() - header.getHeight());
        }
        header.draw(c);
        c.restore();
    }

    /**
     * Returns the first child whose span covers contactPoint, with the top counted in and the
     * bottom not; returns null when a gap falls there.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > contactPoint && child.getTop() <= contactPoint) {
                return child;
            }
        }
        return null;
    }

    private void fixLayoutSize(ViewGroup parent, View view) {
        // The width is forced to the list's width and the height is left unspecified, so the
        // header takes its own height; getChildMeasureSpec removes the list's padding.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);
        view.measure(childWidthSpec, childHeightSpec);
        // Laid out at the origin, so its bottom equals its measured height.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public interface StickyHeaderInterface {

        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }
}
