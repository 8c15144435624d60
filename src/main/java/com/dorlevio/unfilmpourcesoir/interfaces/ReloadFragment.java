/*
 * Contract for fragments that reload, reload on change, and toggle edit mode.
 */
package com.dorlevio.unfilmpourcesoir.interfaces;

public interface ReloadFragment
{
    void reload();
    void reloadIfSomethingChanged();
    void editMode(boolean editMode);
    boolean isEditMode();
}
