/*
 * Central audio state, held as a lazily built singleton bound to the application context. Setters
 * only record volume and boost and mark them pending; applyChanges pushes them to AudioManager and
 * the LoudnessEnhancer, stores boost and posts one VolumeChangeEvent. updateVisualizer starts or
 * releases the Visualizer whenever the switch, the listener list or the engine flag changes. FFT
 * frames from it become 0..1 magnitudes for the listeners. Playback is followed through an
 * AudioPlaybackCallback and the top media session, and state is posted on the main thread only
 * when it changes.
 */
package app.equalizer.core.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.MediaMetadata;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Visualizer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.base.core.util.PreferenceManager;
import app.bus.EventBus;
import app.equalizer.core.audio.visualizer.FrameDataListener;
import app.equalizer.core.event.FrameData;
import app.equalizer.core.event.VisualizerStateEvent;
import app.equalizer.core.event.VolumeChangeEvent;
import com.ijoysoft.equalizer.entity.MusicInfo;
import com.ijoysoft.equalizer.service.EqualizerRemoteService;
import com.ijoysoft.equalizer.service.EqualizerService;
import lib.audio.base.event.MusicInfoEvent;
import lib.audio.base.event.PlayStateEvent;

/**
 * The audio engine. Volume is the music stream's volume as a fraction of its maximum; boost is a
 * LoudnessEnhancer gain on the output mix (session 0); the visualizer captures FFT frames of the
 * output mix for the registered listeners. Changes are collected by the setters and applied by
 * {@link #applyChanges(boolean, boolean, boolean)}, which posts one {@link VolumeChangeEvent} on
 * EventBus carrying the source of the change (0 resync, 4 volume bar, 6 dial or booster, 7 preset
 * group, 100 mute). It also follows the playing app and posts {@link PlayStateEvent} and
 * {@link MusicInfoEvent} on the main thread.
 */
public class EqualizerController {
    private static final String TAG = "EqualizerController";

    /**
     * Gain at boost 1.0, in millibels (15 dB).
     */
    public static final int MAX_GAIN_MB = 1500;

    /**
     * Requested capture size in bytes, clamped to the device range in startVisualizer; 1024 bytes
     * give frames of 513 magnitudes.
     */
    private static final int CAPTURE_SIZE = 1024;

    /**
     * These keys share PreferenceManager's file with its own keys, so their names must stay
     * distinct from those.
     */
    private static final String KEY_ENABLED = "equalizer_enabled";
    private static final String KEY_BOOST = "equalizer_boost";
    private static final String KEY_BOOST_ENABLED = "equalizer_boost_enabled";
    private static final String KEY_VOLUME_BEFORE_MUTE = "equalizer_volume_before_mute";
    private static final String KEY_VISUALIZER = "equalizer_visualizer_enabled";

    /**
     * Both are read and written only inside the synchronized static methods, under the class lock.
     */
    private static Context appContext;
    private static EqualizerController instance;

    private final Context context;
    private final AudioManager audioManager;
    private final PreferenceManager preferences;
    /**
     * Main-looper handler: playback and session callbacks are delivered on it, and runOnMain posts
     * to it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write because deliverFft iterates it on the capture thread while listeners are added
     * or removed; each iteration sees a fixed snapshot.
     */
    private final List<FrameDataListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Filled by ActivityList and read by exit; every access synchronizes on the list itself.
     */
    private final List<Activity> activities = new ArrayList<>();

    private boolean enabled;
    /**
     * A fraction 0..1 of the stream maximum, finer than the stream's integer steps.
     */
    private float volume;
    private float volumeBeforeMute;
    private float boost;
    private boolean boostEnabled;
    private boolean visualizerEnabled;
    /**
     * Set by setVolume and setBoost and cleared when applyChanges pushes the value out. Several
     * setter calls before one apply therefore collapse into one write.
     */
    private boolean volumePending;
    private boolean boostPending;
    /**
     * The source reported by the next VolumeChangeEvent; reset to 0 after each post.
     */
    private int lastSource;

    private LoudnessEnhancer loudnessEnhancer;
    private Visualizer visualizer;

    private boolean watchingPlayback;
    private AudioManager.AudioPlaybackCallback playbackCallback;
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;
    private MediaController mediaController;
    /**
     * Null until the first post, so the first play state is always sent.
     */
    private Boolean lastPlaying;
    /**
     * Written only inside runOnMain, that is, on the main thread.
     */
    private MusicInfo musicInfo = MusicInfo.empty();

    private final MediaController.Callback mediaCallback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            // A missing state counts as not playing.
            postPlayState(state != null && state.getState() == PlaybackState.STATE_PLAYING);
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            postMusicInfo(metadata);
        }

        @Override
        public void onSessionDestroyed() {
            // The followed session ended, so attachSessions picks the new top session, or none.
            attachSessions();
        }
    };

    private final Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            deliverFft(fft);
        }
    };

    private EqualizerController(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.preferences = PreferenceManager.getInstance();
        enabled = preferences.getBoolean(KEY_ENABLED, true);
        boost = preferences.getFloat(KEY_BOOST, 0f);
        boostEnabled = preferences.getBoolean(KEY_BOOST_ENABLED, true);
        volumeBeforeMute = preferences.getFloat(KEY_VOLUME_BEFORE_MUTE, 0.5f);
        visualizerEnabled = preferences.getBoolean(KEY_VISUALIZER, true);
        // Volume is never stored; it is read back from the stream each time the controller is
        // built.
        volume = readStreamVolume();
        // Activity tracking works only when the controller holds an Application. init passes one
        // unless getApplicationContext returned null.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityList());
        }
    }

    /**
     * Binds the controller to the application context; MyApplication does it through
     * AppInitializer. It also initialises PreferenceManager, which the controller reads.
     */
    public static synchronized void init(Context context) {
        // Must come first, because the constructor reads PreferenceManager.getInstance().
        PreferenceManager.init(context);
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext != app) {
            // A new Application (each test's host) gets a controller of its own.
            appContext = app;
            instance = null;
        }
        // Builds the controller now, so its activity callbacks are registered before screens are
        // created.
        getInstance();
    }

    public static synchronized EqualizerController getInstance() {
        if (instance == null) {
            if (appContext == null) {
                throw new IllegalStateException("EqualizerController.init(Context) has not been called");
            }
            instance = new EqualizerController(appContext);
        }
        return instance;
    }

    // ---------------------------------------------------------------- lifecycle

    /**
     * Creates the loudness enhancer and starts following the playing app. Safe to call again.
     */
    public void prepare() {
        // On failure the field stays null: applyBoost does nothing, getTargetGain returns 0, and
        // the next prepare tries again.
        if (loudnessEnhancer == null) {
            try {
                loudnessEnhancer = new LoudnessEnhancer(0);
            } catch (RuntimeException e) {
                Log.e(TAG, "LoudnessEnhancer unavailable", e);
            }
        }
        applyBoost();
        // Guarded by watchingPlayback, so repeated calls add no second callback.
        startWatchingPlayback();
    }

    /**
     * Re-applies the stored settings on a later launch: boost and visualizer. The main screen calls
     * it only while RECORD_AUDIO is held, so it switches the engine back on after an earlier denial.
     */
    public void restore() {
        prepare();
        // Picks up volume changes made while the app was away before the engine is switched on.
        syncVolumeFromStream();
        // Stores enabled as true, replacing any earlier off saved by setEnabled(false, true).
        setEnabled(true, true);
    }

    /**
     * Switches the whole engine (boost and visualizer) on or off; save stores the choice.
     */
    public void setEnabled(boolean enabled, boolean save) {
        this.enabled = enabled;
        if (save) {
            preferences.putBoolean(KEY_ENABLED, enabled);
        }
        // Boost first, then visualizer; both read the new enabled flag.
        applyBoost();
        updateVisualizer();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Re-reads the stream volume (it may have been changed outside the app), re-applies the effects
     * and tells every screen with a source-0 event.
     */
    public void refresh() {
        syncVolumeFromStream();
        applyBoost();
        updateVisualizer();
        // Retries a session attach that failed or found no session, for example once notification
        // access has been granted.
        if (watchingPlayback && mediaController == null) {
            attachSessions();
        }
        // Reads as (a session is attached and playing) or PlayerLauncher.isPlaying();
        // postPlayState drops the value if it is unchanged.
        postPlayState(mediaController != null && isSessionPlaying(mediaController) || PlayerLauncher.isPlaying());
        // Forces source 0 even when a setter left another source.
        lastSource = 0;
        postVolumeChange();
    }

    /**
     * The theme drives the service notification's look, so a running service rebuilds it.
     */
    public void onThemeChanged() {
        updateNotification();
    }

    /**
     * A configuration change (language, for example) changes the notification's text.
     */
    public void onConfigurationChanged() {
        updateNotification();
    }

    /**
     * Releases the effects, stops following the player and the services, and finishes every open
     * screen.
     */
    public void exit() {
        // Afterwards both effect fields are null, so a later prepare builds a new enhancer and a
        // new listener starts a new Visualizer.
        releaseVisualizer();
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        stopWatchingPlayback();
        // With no listeners left, any late FFT callback returns early in deliverFft.
        listeners.clear();
        context.stopService(new Intent(context, EqualizerService.class));
        context.stopService(new Intent(context, EqualizerRemoteService.class));
        List<Activity> open;
        synchronized (activities) {
            // Copied under the lock and finished outside it. onActivityDestroyed removes entries
            // from the live list, not from this copy.
            open = new ArrayList<>(activities);
        }
        for (Activity activity : open) {
            activity.finish();
        }
    }

    // ---------------------------------------------------------------- volume and boost

    public float getVolume() {
        return volume;
    }

    /**
     * Volume 0..1 of the music stream; applied by applyChanges.
     */
    public void setVolume(float volume, int source) {
        // Clamped, so 1.3 becomes 1 and -0.2 becomes 0; the stream is untouched until
        // applyChanges.
        this.volume = clamp(volume, 0f, 1f);
        this.lastSource = source;
        volumePending = true;
    }

    /**
     * Keeps currentVolume for {@link #getVolumeBeforeMute()} and sets the volume to 0.
     */
    public void mute(float currentVolume, int source) {
        volumeBeforeMute = currentVolume;
        // Stored at once, so the value to restore survives a restart even if applyChanges never
        // runs.
        preferences.putFloat(KEY_VOLUME_BEFORE_MUTE, currentVolume);
        setVolume(0f, source);
    }

    public float getVolumeBeforeMute() {
        return volumeBeforeMute;
    }

    public float getBoost() {
        return boost;
    }

    /**
     * Boost 0..1 (the dial's 0..100); enable switches the enhancer on with it. Applied by
     * applyChanges.
     */
    public void setBoost(float boost, boolean enable, int source) {
        // Only recorded here; the gain, the enabled state and storage change in applyChanges.
        this.boost = clamp(boost, 0f, 1f);
        this.boostEnabled = enable;
        this.lastSource = source;
        boostPending = true;
    }

    /**
     * The enhancer's target gain in millibels, 0 without an enhancer.
     */
    public float getTargetGain() {
        // Reads the enhancer itself, so it reflects the last applied boost, not a pending one.
        return loudnessEnhancer == null ? 0f : loudnessEnhancer.getTargetGain();
    }

    /**
     * Moves the music volume by steps stream units (the volume keys), then tells every screen.
     */
    public void adjustVolume(boolean up, int steps) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: max 15, stream at 13, up by 3 gives 16, clamped to 15, so volume becomes 1.0;
        // down by 5 from 3 gives 0.
        int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + (up ? steps : -steps);
        index = Math.max(0, Math.min(max, index));
        // Flags 0: no system volume panel and no sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        volume = max > 0 ? index / (float) max : 0f;
        // Applied straight away, so the next applyChanges does not write a stale pending setVolume
        // over this value.
        volumePending = false;
        lastSource = 0;
        postVolumeChange();
    }

    /**
     * Applies the pending volume and boost, then posts VolumeChangeEvent with the source of the
     * last change. Without pending changes it posts a source-0 resync. The three flags of the
     * callers (theme screens pass true for a theme change) need nothing more here: the service
     * notification follows onThemeChanged.
     */
    public void applyChanges(boolean updateNotification, boolean updateWidget, boolean force) {
        if (volumePending) {
            volumePending = false;
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Rounds to the nearest step: volume 0.5 with max 15 is 7.5, written as 8.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * max), 0);
        }
        if (boostPending) {
            boostPending = false;
            // Boost is stored only here, never in setBoost.
            preferences.putFloat(KEY_BOOST, boost);
            preferences.putBoolean(KEY_BOOST_ENABLED, boostEnabled);
            applyBoost();
        }
        // Posts even when nothing was pending, which gives the source-0 resync.
        postVolumeChange();
        // Reset after the post, so the event still carries the setter's source.
        lastSource = 0;
    }

    private void postVolumeChange() {
        EventBus.getInstance().post(VolumeChangeEvent.create(volume, boost, lastSource));
    }

    private float readStreamVolume() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer index divided by the maximum: 6 of 15 reads as 0.4, and a zero maximum yields 0.
        return max > 0 ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max : 0f;
    }

    /**
     * The fine 0..1 value is kept while the stream still sits on the step it was rounded to, so
     * presets keep matching; another step means someone else changed the volume.
     */
    private void syncVolumeFromStream() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Example with max 15: a kept 0.5 rounds to 8, so a stream at 8 keeps 0.5, while a stream
        // at 6 replaces it with 0.4. The check is skipped while a setVolume awaits applyChanges,
        // so the pending value wins.
        if (!volumePending && index != Math.round(volume * max)) {
            volume = max > 0 ? index / (float) max : 0f;
        }
    }

    private void applyBoost() {
        if (loudnessEnhancer == null) {
            return;
        }
        try {
            // Boost 0.6 gives 900 mB, that is 9 dB. The gain is set even while disabled, so
            // switching on later starts at the right level.
            loudnessEnhancer.setTargetGain(Math.round(boost * MAX_GAIN_MB));
            // The enhancer runs only with the engine on, the booster on and a non-zero boost.
            loudnessEnhancer.setEnabled(enabled && boostEnabled && boost > 0f);
        } catch (RuntimeException e) {
            Log.e(TAG, "LoudnessEnhancer failed", e);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private void updateNotification() {
        // Only a running service is sent the command.
        if (EqualizerService.isRunning()) {
            EqualizerService.sendCommand(context, EqualizerService.ACTION_UPDATE_NOTIFICATION, null);
        }
    }

    // ---------------------------------------------------------------- visualizer

    public boolean isVisualizerEnabled() {
        return visualizerEnabled;
    }

    /**
     * Stores the switch and posts VisualizerStateEvent; notify false skips the event.
     */
    public void setVisualizerEnabled(boolean enabled, boolean notify) {
        visualizerEnabled = enabled;
        // Stored whether or not the event is posted.
        preferences.putBoolean(KEY_VISUALIZER, enabled);
        updateVisualizer();
        if (notify) {
            EventBus.getInstance().post(VisualizerStateEvent.create(enabled));
        }
    }

    public void registerListener(FrameDataListener listener) {
        // A listener added twice is kept once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Each change re-evaluates capture, so the first listener starts it and the last one to
        // leave stops it.
        updateVisualizer();
    }

    public void unregisterListener(FrameDataListener listener) {
        listeners.remove(listener);
        updateVisualizer();
    }

    /**
     * Capture runs only while the switch is on, someone listens and RECORD_AUDIO is held.
     */
    private void updateVisualizer() {
        // Permission is checked on every call, so without RECORD_AUDIO the next update stops or
        // refuses capture.
        boolean run = enabled && visualizerEnabled && !listeners.isEmpty() && hasRecordPermission();
        if (run && visualizer == null) {
            startVisualizer();
        } else if (!run && visualizer != null) {
            releaseVisualizer();
        }
    }

    private boolean hasRecordPermission() {
        return context.checkPermission(Manifest.permission.RECORD_AUDIO, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void startVisualizer() {
        Visualizer v = null;
        try {
            v = new Visualizer(0);
            int size = CAPTURE_SIZE;
            int[] range = Visualizer.getCaptureSizeRange();
            if (range != null && range.length == 2 && range[1] > 0) {
                // Example: a range of [128, 512] turns 1024 into 512, while a missing or zero
                // range keeps 1024.
                size = Math.max(range[0], Math.min(range[1], size));
            }
            v.setCaptureSize(size);
            // Half the maximum capture rate; the two flags ask for FFT data only, no waveform.
            v.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, false, true);
            v.setEnabled(true);
            // Assigned only after every step succeeded. On failure the partly built object is
            // released and the field stays null, so the next update retries.
            visualizer = v;
        } catch (RuntimeException e) {
            Log.e(TAG, "Visualizer unavailable", e);
            if (v != null) {
                v.release();
            }
        }
    }

    private void releaseVisualizer() {
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
            } catch (RuntimeException ignored) {
                // released below either way
            }
            visualizer.release();
            visualizer = null;
        }
    }

    /**
     * FFT bytes are [re0, reN/2, re1, im1, re2, im2, ...]; each bin's magnitude is scaled by the
     * byte range (128) to 0..1. The frame has N/2 + 1 values, DC to Nyquist.
     */
    private void deliverFft(byte[] fft) {
        int n = fft.length;
        // Fewer than two bytes hold no bins, and with no listeners the frame is not built.
        if (n < 2 || listeners.isEmpty()) {
            return;
        }
        float[] magnitudes = new float[n / 2 + 1];
        // DC and Nyquist have no imaginary part and sit in bytes 0 and 1; for n = 1024, fft[1]
        // fills index 512.
        magnitudes[0] = Math.min(1f, Math.abs(fft[0]) / 128f);
        magnitudes[n / 2] = Math.min(1f, Math.abs(fft[1]) / 128f);
        for (int k = 1; k < n / 2; k++) {
            float re = fft[2 * k];
            float im = fft[2 * k + 1];
            // Example: re 30 and im 40 give 50 / 128, about 0.39; re and im both -128 give about
            // 1.41, clamped to 1.
            magnitudes[k] = Math.min(1f, (float) Math.hypot(re, im) / 128f);
        }
        FrameData frame = new FrameData(magnitudes);
        // Every listener receives the same FrameData and array.
        for (FrameDataListener listener : listeners) {
            listener.onFrameData(frame);
        }
    }

    // ---------------------------------------------------------------- playing app

    /**
     * The playing track, or an empty one before a track is known.
     */
    public MusicInfo getMusicInfo() {
        return musicInfo;
    }

    private void startWatchingPlayback() {
        if (watchingPlayback) {
            return;
        }
        watchingPlayback = true;
        // AudioPlaybackCallback exists from API 26; earlier versions rely on media sessions alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            playbackCallback = new AudioManager.AudioPlaybackCallback() {
                @Override
                public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
                    // The config list is not read; PlayerLauncher.isPlaying() decides the state.
                    postPlayState(PlayerLauncher.isPlaying());
                }
            };
            audioManager.registerAudioPlaybackCallback(playbackCallback, mainHandler);
        }
        attachSessions();
    }

    private void stopWatchingPlayback() {
        if (!watchingPlayback) {
            return;
        }
        watchingPlayback = false;
        if (playbackCallback != null) {
            audioManager.unregisterAudioPlaybackCallback(playbackCallback);
            playbackCallback = null;
        }
        MediaSessionManager manager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Removed only if one was added; the field is cleared either way.
        if (sessionsListener != null && manager != null) {
            manager.removeOnActiveSessionsChangedListener(sessionsListener);
        }
        sessionsListener = null;
        // Unregisters the media callback from the followed session and forgets that session.
        setMediaController(null);
    }

    /**
     * Follows the top active media session. That needs notification access for
     * EqualizerRemoteService; without it the SecurityException is caught and only the audio
     * playback callback reports play state.
     */
    private void attachSessions() {
        MediaSessionManager manager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (manager == null) {
            return;
        }
        // Access to the session list is granted through this notification listener component.
        ComponentName notificationListener = new ComponentName(context, EqualizerRemoteService.class);
        try {
            // Added once; later calls only re-read the active sessions.
            if (sessionsListener == null) {
                MediaSessionManager.OnActiveSessionsChangedListener sessionsChangedListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                    @Override
                    public void onActiveSessionsChanged(List<MediaController> controllers) {
                        setMediaController(controllers == null || controllers.isEmpty() ? null : controllers.get(0));
                    }
                };
                manager.addOnActiveSessionsChangedListener(sessionsChangedListener, notificationListener, mainHandler);
                // Assigned only after the add succeeded, so after a SecurityException the next
                // attach tries to add it again.
                sessionsListener = sessionsChangedListener;
            }
            List<MediaController> controllers = manager.getActiveSessions(notificationListener);
            // The first controller in the list is the one followed.
            setMediaController(controllers == null || controllers.isEmpty() ? null : controllers.get(0));
        } catch (SecurityException e) {
            Log.w(TAG, "No notification access; media sessions are not followed");
        }
    }

    private void setMediaController(MediaController controller) {
        // Same session token: keep the callback and skip re-posting the session's state.
        if (mediaController != null && controller != null
                && mediaController.getSessionToken().equals(controller.getSessionToken())) {
            return;
        }
        if (mediaController != null) {
            mediaController.unregisterCallback(mediaCallback);
        }
        mediaController = controller;
        if (controller != null) {
            controller.registerCallback(mediaCallback, mainHandler);
            // Posts the current track and state at once instead of waiting for the first change.
            postMusicInfo(controller.getMetadata());
            postPlayState(isSessionPlaying(controller));
        }
    }

    private static boolean isSessionPlaying(MediaController controller) {
        PlaybackState state = controller.getPlaybackState();
        return state != null && state.getState() == PlaybackState.STATE_PLAYING;
    }

    /**
     * Posts PlayStateEvent on the main thread when the state differs from the last one posted.
     */
    private void postPlayState(final boolean playing) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Deduplicates: playing states true, true, false post true and then false.
                if (lastPlaying == null || lastPlaying != playing) {
                    lastPlaying = playing;
                    EventBus.getInstance().post(new PlayStateEvent(playing));
                }
            }
        });
    }

    private void postMusicInfo(MediaMetadata metadata) {
        // Null metadata posts an empty track.
        final MusicInfo info = metadata == null ? MusicInfo.empty()
                : new MusicInfo(metadata.getString(MediaMetadata.METADATA_KEY_TITLE),
                metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Posts only when MusicInfo.equals reports a different track.
                if (!info.equals(musicInfo)) {
                    musicInfo = info;
                    EventBus.getInstance().post(new MusicInfoEvent(info));
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline on the main thread, so callers there see the effect before the call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Keeps the open screens so exit() can finish them.
     */
    private class ActivityList implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (activities) {
                // Every created activity stays tracked until it is destroyed.
                activities.add(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                activities.remove(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
