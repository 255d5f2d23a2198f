// Stand-in for the ArcVideo player SDK (com.arcvideo.MediaPlayer), which can't be had: a plain
// player that hands on to android.media.MediaPlayer. It keeps the player's state and drops the
// calls that are not valid in it (a late error there would only call stop() again), so the
// screens may pause, start or stop at any time. The licence and tuning calls do nothing.
package com.arcvideo.MediaPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class ArcMediaPlayer {

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(ArcMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(ArcMediaPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(ArcMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(ArcMediaPlayer mp, int width, int height);
    }

    public interface OnInfoListener {
        boolean onInfo(ArcMediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(ArcMediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(ArcMediaPlayer mp);
    }

    public interface onMessageListener {
        boolean onMessage(ArcMediaPlayer mp, int what, int extra);
    }

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR, END }

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    /** Set when setDataSource failed; prepareAsync then reports the error. */
    private boolean sourceFailed;

    private OnBufferingUpdateListener bufferingListener;
    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;
    private OnVideoSizeChangedListener sizeListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private OnSeekCompleteListener seekListener;

    public ArcMediaPlayer() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (state != State.PREPARING) return;
                state = State.PREPARED;
                if (preparedListener != null) preparedListener.onPrepared(ArcMediaPlayer.this);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (state != State.STARTED && state != State.PAUSED) return;
                state = State.COMPLETED;
                if (completionListener != null) completionListener.onCompletion(ArcMediaPlayer.this);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(what, extra);
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (bufferingListener != null) bufferingListener.onBufferingUpdate(ArcMediaPlayer.this, percent);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (sizeListener != null) sizeListener.onVideoSizeChanged(ArcMediaPlayer.this, width, height);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(ArcMediaPlayer.this, what, extra);
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (seekListener != null) seekListener.onSeekComplete(ArcMediaPlayer.this);
            }
        });
    }

    private void reportError(int what, int extra) {
        if (state == State.END) return;
        state = State.ERROR;
        if (errorListener != null) errorListener.onError(this, what, extra);
    }

    private boolean in(State... states) {
        for (State s : states) {
            if (state == s) return true;
        }
        return false;
    }

    public void setConfigFile(Context context, String path) {
    }

    public void validate(Context context, String accessKey, String secretKey, String appKey) {
    }

    public void setHardwareMode(boolean hardware) {
    }

    public void setBenchmark(int benchmark) {
    }

    public void setConfig(int key, int value) {
    }

    public String GetLastFailedDns() {
        return "";
    }

    public String getMediaMetadata(int key, boolean refresh) {
        return "";
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekListener = listener;
    }

    /** Messages are not produced by this player. */
    public void setOnMessageListener(onMessageListener listener) {
    }

    public void reset() {
        if (state == State.END) return;
        player.reset();
        state = State.IDLE;
        sourceFailed = false;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        if (state == State.END) return;
        if (state != State.IDLE) reset();
        try {
            player.setDataSource(context, uri);
            state = State.INITIALIZED;
        } catch (IOException e) {
            sourceFailed = true;
            throw e;
        } catch (RuntimeException e) {
            sourceFailed = true;
        }
    }

    /** A surface that is not ready yet is skipped; the caller sets it again once it exists. */
    public void setDisplay(SurfaceHolder holder) {
        if (state == State.END) return;
        try {
            player.setDisplay(holder);
        } catch (RuntimeException ignored) {
        }
    }

    public void prepareAsync() {
        if (in(State.INITIALIZED, State.STOPPED)) {
            try {
                player.prepareAsync();
                state = State.PREPARING;
                return;
            } catch (RuntimeException ignored) {
            }
        } else if (!sourceFailed) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        });
    }

    public void start() {
        if (in(State.PREPARED, State.STARTED, State.PAUSED, State.COMPLETED)) {
            player.start();
            state = State.STARTED;
        }
    }

    public void pause() {
        if (in(State.STARTED, State.PAUSED)) {
            player.pause();
            state = State.PAUSED;
        }
    }

    public void stop() {
        if (in(State.PREPARED, State.STARTED, State.PAUSED, State.COMPLETED, State.STOPPED)) {
            player.stop();
            state = State.STOPPED;
        }
    }

    public void release() {
        if (state == State.END) return;
        player.release();
        state = State.END;
    }

    public void seekTo(int msec) {
        if (in(State.PREPARED, State.STARTED, State.PAUSED, State.COMPLETED)) {
            player.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return state == State.STARTED && player.isPlaying();
    }

    public int getDuration() {
        return in(State.PREPARED, State.STARTED, State.PAUSED, State.STOPPED, State.COMPLETED)
                ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return in(State.PREPARED, State.STARTED, State.PAUSED, State.STOPPED, State.COMPLETED)
                ? player.getCurrentPosition() : 0;
    }

    public int getVideoWidth() {
        return in(State.ERROR, State.END) ? 0 : player.getVideoWidth();
    }

    public int getVideoHeight() {
        return in(State.ERROR, State.END) ? 0 : player.getVideoHeight();
    }
}
