// Stand-in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout is not
// served): keeps one open/closed state per key, so a recycled row shows its own item's state.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private final Set<String> openKeys = new HashSet<>();
    private final Map<SwipeRevealLayout, String> keyOfLayout = new HashMap<>();

    /**
     * Ties the layout to key: it takes the state stored under key at once, and from now on its
     * opening and closing are stored under key.
     */
    public void bind(final SwipeRevealLayout layout, final String key) {
        keyOfLayout.put(layout, key);
        layout.setStateListener(opened -> {
            // A recycled layout reports under its latest key only.
            if (key.equals(keyOfLayout.get(layout))) {
                if (opened) {
                    openKeys.add(key);
                } else {
                    openKeys.remove(key);
                }
            }
        });
        if (openKeys.contains(key)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }
}
