/*
 * Lets a fragment ask its host activity to switch to the fragment at a given index.
 */
package com.seltetra.interfaces;

public interface IActivityCallback {
    void changeFragment(int index);
}
