/*
 * Contract for fragments notified of login, logout and account updates.
 */
package com.dorlevio.unfilmpourcesoir.interfaces;

public interface onLoggedFragment
{
    void loginIsDone();
    void logoutIsDone();
    void updateAccount();
}
