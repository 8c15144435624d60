/*
 * Contract for fragments that offer scan and save actions.
 */
package com.dorlevio.unfilmpourcesoir.interfaces;

public interface ScanFragment {
    void scan();
    void save();
}
