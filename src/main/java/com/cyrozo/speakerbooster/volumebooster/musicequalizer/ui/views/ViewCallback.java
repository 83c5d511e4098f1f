/*
 * Declares one abstract method with no parameters or result, so a lambda or method reference can
 * implement it.
 */
package com.cyrozo.speakerbooster.volumebooster.musicequalizer.ui.views;

public interface ViewCallback {
    void onAction();
}
