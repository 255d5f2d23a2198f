/*
 * Reads and steps the music-stream volume through the system AudioManager. The volume runs from 0
 * to getMaxAudioVolume, and each increase or reduce call moves it by one system step.
 */
package com.galvevik.jp.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Music-stream volume for the players' volume drag: one system step at a time.
 */
public class AudioUtils {

    /**
     * The AudioManager is fetched again on each call and never cached, so any Context will do.
     */
    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getMaxAudioVolume(Context context) {
        return audioManager(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getCurrentAudioVolume(Context context) {
        return audioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void increaseVolume(Context context) {
        // FLAG_SHOW_UI makes the system volume panel appear, so the user sees each step as the
        // drag changes it.
        audioManager(context).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public static void reduceVolume(Context context) {
        audioManager(context).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }
}
