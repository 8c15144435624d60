/*
 * Contract for fragments that receive back presses and return a boolean.
 */
package com.dorlevio.unfilmpourcesoir.interfaces;

public interface onBackFragment
{
    boolean onBackPressed();
}
