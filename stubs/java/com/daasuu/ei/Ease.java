// Stand-in for the EasingInterpolator library's Ease (com.daasuu:EasingInterpolator is not served;
// the served shinebutton AAR uses it): the easing curves, only the one that library asks for.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
