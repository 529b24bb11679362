/*
 * Declares the callback a RotateView uses to report a new progress value.
 */
package com.zenlelor.library.view.rotate;

/**
 * Called when the user turns a RotateView. Programmatic setProgress calls do not report.
 */
public interface RotateChangedListener {

    void onRotateChanged(RotateView view, int progress);
}
