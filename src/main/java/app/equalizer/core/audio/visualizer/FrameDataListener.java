/*
 * Contract for receiving visualizer spectrum frames, one call per captured frame.
 */
package app.equalizer.core.audio.visualizer;

import app.equalizer.core.event.FrameData;

/**
 * Receives visualizer frames while registered with EqualizerController. It may be called off the
 * main thread.
 */
public interface FrameDataListener {

    void onFrameData(FrameData frame);
}
