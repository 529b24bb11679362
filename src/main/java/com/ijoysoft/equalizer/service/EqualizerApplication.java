package com.ijoysoft.equalizer.service;

import android.app.Application;

/**
 * The Application base that MyApplication extends. The app's set-up lives in MyApplication.
 */
public class EqualizerApplication extends Application {
}
