/*
 * A RelativeLayout that inflates the image_overlay layout into itself and keeps its page TextView,
 * so setPage can show a label. Every constructor calls init, so page is found before any call to
 * setPage.
 */
package com.dorlevio.unfilmpourcesoir.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevio.unfilmpourcesoir.R;

public class ImageOverlay extends RelativeLayout {

    private TextView page;

    public ImageOverlay(Context context) {
        super(context);
        init();
    }

    public ImageOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setPage(String _page) {
        page.setText(_page);
    }

    //region Init
    private void init() {
        // Passing this as the root attaches the inflated children to this view, and the returned
        // view is this, so findViewById searches those new children.
        View view = inflate(getContext(), R.layout.image_overlay, this);
        page = view.findViewById(R.id.page);
    }
    //endregion
}
