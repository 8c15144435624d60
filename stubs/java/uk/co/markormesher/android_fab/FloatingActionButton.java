// Stand-in for android-fab's speed-dial FloatingActionButton (uk.co.markormesher:android-fab is
// not served): a round button (XML attributes buttonIcon and buttonBackgroundColour) that, on a
// press, calls its click listener if one is set, else opens the speed-dial menu of its adapter's
// items above itself (over a light cover when the content cover is on); a tap on an item goes to
// the adapter's onMenuItemClick, and a tap beside the items or a second press closes the menu.
package uk.co.markormesher.android_fab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Draws a 56 dp round ImageView in the theme's accent colour (dark grey if that can't be
 * resolved), unless the XML sets a colour, and sends its presses to onPressed. The menu field
 * holds the open PopupWindow and is null while the menu is closed. closeSpeedDialMenu clears the
 * field before dismissing. The dismiss listener clears it only if it still refers to the same
 * popup, so a menu dismissed some other way still lets the next press open a new one. Items are
 * read from the adapter each time the menu opens, and null items are skipped.
 */
public class FloatingActionButton extends FrameLayout {

    private final ImageView button;
    private SpeedDialMenuAdapter adapter;
    private OnClickListener clickListener;
    private boolean contentCoverEnabled = true;
    private PopupWindow menu;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue accent = new TypedValue();
        int color = context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, accent, true)
                ? accent.data : Color.DKGRAY;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AndroidFab, defStyleAttr, 0);
        color = a.getColor(R.styleable.AndroidFab_buttonBackgroundColour, color);
        int icon = a.getResourceId(R.styleable.AndroidFab_buttonIcon, 0);
        a.recycle();

        button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setBackground(circle(color));
        if (icon != 0) {
            button.setImageResource(icon);
        }
        int size = dp(56);
        addView(button, new LayoutParams(size, size, Gravity.CENTER));
        button.setOnClickListener(v -> onPressed());
    }

    /** The listener takes presses in place of the menu; null gives presses back to the menu. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setButtonIconResource(int iconRes) {
        button.setImageResource(iconRes);
    }

    public void setSpeedDialMenuAdapter(SpeedDialMenuAdapter adapter) {
        this.adapter = adapter;
    }

    public void setContentCoverEnabled(boolean enabled) {
        contentCoverEnabled = enabled;
    }

    public void closeSpeedDialMenu() {
        if (menu != null) {
            PopupWindow shown = menu;
            menu = null;
            shown.dismiss();
        }
    }

    private void onPressed() {
        if (menu != null) {
            closeSpeedDialMenu();
        } else if (clickListener != null) {
            clickListener.onClick(this);
        } else {
            openSpeedDialMenu();
        }
    }

    private void openSpeedDialMenu() {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        final LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < adapter.getCount(); i++) {
            SpeedDialMenuItem item = adapter.getMenuItem(getContext(), i);
            if (item != null) {
                column.addView(row(item, i));
            }
        }

        FrameLayout cover = new FrameLayout(getContext()) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // The items stand right above the button, their icons centred on it.
                int[] at = new int[2];
                int[] self = new int[2];
                button.getLocationOnScreen(at);
                getLocationOnScreen(self);
                int x = at[0] - self[0] + button.getWidth() - dp(8) - column.getMeasuredWidth();
                int y = at[1] - self[1] - column.getMeasuredHeight();
                x = Math.max(0, x);
                y = Math.max(0, y);
                column.layout(x, y, x + column.getMeasuredWidth(), y + column.getMeasuredHeight());
            }
        };
        cover.setBackgroundColor(contentCoverEnabled ? Color.argb(200, 255, 255, 255) : Color.TRANSPARENT);
        cover.addView(column, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cover.setOnClickListener(v -> closeSpeedDialMenu());

        final PopupWindow shown = new PopupWindow(cover, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        shown.setOnDismissListener(() -> {
            if (menu == shown) {
                menu = null;
            }
        });
        menu = shown;
        shown.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
    }

    private View row(SpeedDialMenuItem item, final int position) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        row.setPadding(0, dp(8), 0, dp(8));
        if (!TextUtils.isEmpty(item.getLabel())) {
            TextView label = new TextView(getContext());
            label.setText(item.getLabel());
            label.setPadding(dp(8), dp(4), dp(8), dp(4));
            row.addView(label);
        }
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setBackground(circle(Color.WHITE));
        icon.setImageDrawable(item.getIcon());
        row.addView(icon, new LinearLayout.LayoutParams(dp(40), dp(40)));
        row.setOnClickListener(v -> {
            if (adapter.onMenuItemClick(position)) {
                closeSpeedDialMenu();
            }
        });
        return row;
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
