/*
 * Plays one video URL through an Android MediaPlayer onto a Surface and reports its lifecycle to
 * an OnMediaPlayerListener. create stores the context, URL and surface, then initMediaPlay
 * prepares asynchronously; onPrepared starts playback, seeks to any saved position and starts a
 * once-per-second progress loop on progressHandler. pauseVideo saves the position and screen
 * state, and resumeVideo restarts the loop and either starts the prepared player or, after a
 * release, rebuilds it. Player callbacks forward to the listener, completion blocks later resumes,
 * and an error releases the player.
 */
package com.talvirio.sdk.agreement.vast.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

/**
 * 播放器控制器
 */
public class MediaPlayerController implements MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = "MediaPlayerController";
    /**
     * The what code of the self-rescheduling progress message; hasMessages and removeMessages use
     * it to stop or restart just that loop.
     */
    private static final int PROGRESS_FLAG = 1221;

    /**
     * Nulled by releaseVideoView; resumeVideo can build a new one.
     */
    MediaPlayer mediaPlayer;

    private Context context;

    private OnMediaPlayerListener mediaPlayerListener;

    /**
     * Set by pauseVideo; while true, initMediaPlay resets or only rebinds the surface, and the
     * onPrepared callbacks skip onMediaStart.
     */
    private boolean paused = false;
    /**
     * True only between onPrepared and the next reset or release, so start and position reads only
     * reach a prepared player.
     */
    private boolean isAvailable = false;
    private int playMode = PLAY_MODE_AUTO_COMPLETE;
    private String sourceUrl = null;
    private Surface surface;
    private boolean isFirstShow = true;
    /**
     * Milliseconds saved by pauseVideo; after a re-prepare any value above 0 is sought to, so a
     * pause at 12500 resumes near 12500 rather than 0.
     */
    private int currentPosition = 0;
    private boolean isPlayerInited = false;
    /**
     * Set by onCompletion; afterwards resumeVideo returns at once.
     */
    private boolean isFinish = false;
    private boolean hasCallback = false;

    public static final int PLAY_MODE_AUTO_COMPLETE = 1;
    public static final int PLAY_MODE_AUTO_START = 2;
    public static final int PLAY_MODE_AUTO_NO = 3;

    /**
     * pauseVideo reads the stored context, so this must run before any pause.
     */
    public void create(Context context, String sourceUrl, Surface surface) {

        this.context = context;
        this.sourceUrl = sourceUrl;
        this.surface = surface;
        initMediaPlay();
    }

    /**
     * An empty or null URL returns before isPlayerInited is set, leaving pauseVideo and
     * resumeVideo as no-ops.
     */
    public void initMediaPlay() {

        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            if (paused) {
                Log.e(TAG, "reset------");
                // In AUTO_START mode with a surface, a paused player keeps its data source and
                // prepared state; only the surface is rebound, with no re-prepare.
                if (playMode == PLAY_MODE_AUTO_START && surface != null) {
                    mediaPlayer.setSurface(surface);
                    return;
                } else {
                    isAvailable = false;
                    // reset returns the player to Idle and drops its data source so setDataSource
                    // below is legal; isAvailable is cleared because it is no longer prepared.
                    mediaPlayer.reset();
                }
            }
            if (TextUtils.isEmpty(sourceUrl)) {
                return;
            }
            Log.e("NoxVideoView", "sourceUrl----" + sourceUrl);
            mediaPlayer.setDataSource(sourceUrl);

            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Asynchronous: the player is only playable once onPrepared runs.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isFirstShow = false;
                    mediaPlayer.start();
                    isAvailable = true;

                    Log.e(TAG, "currentPosition:" + currentPosition);
                    if (currentPosition > 0) {
                        // The seek follows start, so playback begins at 0 and then jumps to the
                        // saved position.
                        mediaPlayer.seekTo(currentPosition);
                    }
                    if (!paused) {
                        if (mediaPlayerListener != null) {
                            mediaPlayerListener.onMediaStart();
                        }
                    }
                    // Removing before sending keeps a single progress loop even if the player is
                    // prepared again.
                    progressHandler.removeMessages(PROGRESS_FLAG);
                    progressHandler.sendEmptyMessage(PROGRESS_FLAG);

                }
            });

            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnErrorListener(this);
        } catch (IOException e) {
            e.printStackTrace();
            // A setDataSource failure reports code -1; isPlayerInited is still set below.
            if (mediaPlayerListener != null) {
                mediaPlayerListener.onMediaError(-1, "create player error");
            }
        }
        isPlayerInited = true;
    }


    public void setMediaPlayerListener(OnMediaPlayerListener listener) {
        this.mediaPlayerListener = listener;
    }

    /**
     * Volume 0 on both channels; no-op without a player, and the setting is not stored here, so a
     * player rebuilt in resumeVideo is not muted by it.
     */
    public void closeVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    public void openVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1f, 1f);
        }
    }

    /**
     * Only a playing player saves its position and pauses, but the screen state is recorded on
     * every call after initialisation and later picks resumeVideo's rebuild branch.
     */
    public void pauseVideo() {

        if (!isPlayerInited){
            return;
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {

            paused = true;
            currentPosition = mediaPlayer.getCurrentPosition();
            Log.e(TAG, "pauseVideo-----currentPostion:" + currentPosition);
            mediaPlayer.pause();

            if (mediaPlayerListener != null) {
                mediaPlayerListener.onMediaPaused(sourceUrl, currentPosition);
            }
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isScreenOn = powerManager.isScreenOn();
        }
        Log.e(TAG, "screen----" + isScreenOn);
    }

    /**
     * The progress loop is restarted before the player checks, using remove-then-send so only one
     * loop runs.
     */
    public void resumeVideo() {
        Log.e(TAG, "resumeVideo" + isScreenOn);

        if (isFinish || !isPlayerInited) {
            return;
        }

        if (progressHandler != null) {
            Log.e(TAG, "porgressHandler is not null");
            if (progressHandler.hasMessages(PROGRESS_FLAG)) {
                progressHandler.removeMessages(PROGRESS_FLAG);
            }
            progressHandler.sendEmptyMessage(PROGRESS_FLAG);
        }

        if (mediaPlayer != null) {
            Log.e(TAG, "resumeVideo");

            // Only a prepared player may start; one still preparing starts itself in onPrepared.
            if (isAvailable && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }

        } else if (!isScreenOn) {
            // Reached only when the player was released, for example by onError, and the last
            // pause saw the screen off; rebuilds from the saved URL and seeks back to
            // currentPosition once prepared.
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(sourceUrl);
                Log.e("NoxVideoView", "sourceUrl----" + sourceUrl);
                if (surface != null) {
                    mediaPlayer.setSurface(surface);
                }
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        isFirstShow = false;
                        mediaPlayer.start();
                        isAvailable = true;

                        Log.e(TAG, "currentPosition:" + currentPosition);
                        if (currentPosition > 0) {
                            mediaPlayer.seekTo(currentPosition);
                        }
                        if (!paused) {
                            // Unlike initMediaPlay's callback, this one restarts the progress loop
                            // only when not paused.
                            progressHandler.removeMessages(PROGRESS_FLAG);
                            progressHandler.sendEmptyMessage(PROGRESS_FLAG);
                            if (mediaPlayerListener != null) {
                                mediaPlayerListener.onMediaStart();
                            }
                        }

                    }
                });

                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnErrorListener(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onVideoSizeChanged(mp, width, height);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // getDuration can throw IllegalStateException in some player states; the duration is then
        // reported as 0.
        float duration = 0;
        try {
            duration = mp.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "onCompletion-------duration:" + duration);

        if (mediaPlayerListener != null) {
            mediaPlayerListener.onMediaFinished(sourceUrl, duration);
        }
        if (progressHandler != null && progressHandler.hasMessages(PROGRESS_FLAG)) {
            progressHandler.removeMessages(PROGRESS_FLAG);
        }
        // Makes every later resumeVideo a no-op.
        isFinish = true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onInfo-----what:" + what + "---extra:" + extra);

        // onMediaPlaying fires once, on the first info event; the flag is only set when a listener
        // is present, so one attached later still receives it.
        if (!hasCallback) {
            if (mediaPlayerListener != null) {
                mediaPlayerListener.onMediaPlaying();
                hasCallback = true;
            }
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        if (mediaPlayerListener != null) {
            mediaPlayerListener.onMediaError(-1, "player error");
        }
        // Nulling the player here lets a later resumeVideo after a screen-off pause rebuild it.
        releaseVideoView();

        if (progressHandler != null && progressHandler.hasMessages(PROGRESS_FLAG)) {
            progressHandler.removeMessages(PROGRESS_FLAG);
        }

        return false;
    }

    public void releaseVideoView() {
        if (mediaPlayer != null) {
            // stop throws in the Error, Idle and Preparing states; release is valid in any state.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            isAvailable = false;
        }

        if (progressHandler != null) {
            if (progressHandler.hasMessages(PROGRESS_FLAG)) {
                progressHandler.removeMessages(PROGRESS_FLAG);
                // The handler is dropped only when it had a pending tick; once null, the guarded
                // calls elsewhere skip it.
                progressHandler = null;
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the thread constructing this controller, which
     * must have one. Each tick reports position and duration in milliseconds, such as 3000 of
     * 15000, and the finally block posts the next tick after 1000 ms even when reading fails, so
     * the loop runs until its messages are removed.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PROGRESS_FLAG:
                    //播放进度信息
                    try {
                        if (mediaPlayer != null && isAvailable) {
                            float currentPosition = mediaPlayer.getCurrentPosition();
                            float duration = mediaPlayer.getDuration();
                            if (mediaPlayerListener != null) {
                                mediaPlayerListener.onMediaProgressChanged(currentPosition, duration);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        progressHandler.sendEmptyMessageDelayed(PROGRESS_FLAG, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Defaults to true, so resumeVideo's rebuild branch needs an earlier pause that saw the screen
     * off.
     */
    private boolean isScreenOn = true;
}
