// Stand-in for crystalrangeseekbar (com.crystal:crystalrangeseekbar is not served): told both
// values of a CrystalRangeSeekbar when the listener is set and whenever one changes.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
