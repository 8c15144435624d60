// Stand-in for crystalrangeseekbar (com.crystal:crystalrangeseekbar is not served): told the value
// of a CrystalSeekbar when the listener is set and whenever the value changes.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}
