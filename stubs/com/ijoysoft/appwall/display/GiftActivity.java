// A small stand-in for the app-wall (cross-promotion) service, written from its callers.
package com.ijoysoft.appwall.display;

import android.app.Activity;

/**
 * The app wall's own screen. The stand-in never starts it; the app only checks for it by type.
 */
public class GiftActivity extends Activity {
}
