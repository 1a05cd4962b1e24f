/*
 * Plays one video URL with a MediaPlayer inside a TextureView and reports progress and playback
 * events to an OnVideoPlayListener. setupVideoView stores the URL and registers the view as its
 * own surface listener. When the surface appears, onSurfaceTextureAvailable builds the player and
 * prepares it asynchronously. The prepared callback then starts playback, seeks to any saved
 * position and starts a once-per-second progress loop on a Handler. Surface loss, hiding and
 * screen-off all lead to pauseVideo, which saves the position, while becoming visible resumes only
 * in PLAY_MODE_AUTO_COMPLETE. Completion and errors stop the progress loop, and video size changes
 * either re-measure the view or apply a centering transform.
 */
package com.talvirio.sdk.agreement.vast.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.talvirio.sdk.agreement.vast.media.MediaPlayerController;

import java.io.IOException;

public class VideoPlayView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "NoxVideoView";

    /**
     * Message code of the self-reposting progress tick; removing all messages with this code is
     * what stops the loop.
     */
    private static final int PROGRESS_FLAG = 1221;

    /**
     * Default mode, and the only one in which becoming visible again calls resumeVideo.
     */
    public static final int PLAY_MODE_AUTO_COMPLETE = 1;
    /**
     * In this mode a paused view whose surface comes back only hands the new surface to the
     * existing player instead of resetting and preparing it again.
     */
    public static final int PLAY_MODE_AUTO_START = 2;
    /**
     * Matches neither special branch: no resume on becoming visible, and a reset on surface return
     * after a pause.
     */
    public static final int PLAY_MODE_AUTO_NO = 3;

    private MediaPlayer mediaPlayer;

    private Surface surface;

    private OnVideoPlayListener videoPlayListener;

    /**
     * Set after the first onInfo callback that finds a listener, and never cleared, so
     * onVideoPlaying fires at most once for the life of the view.
     */
    private boolean hasCallback = false;

    private boolean isFirstShow = true;

    /**
     * Set by pauseVideo only when it actually paused a playing player. It makes
     * onSurfaceTextureAvailable reuse or reset the player and keeps onVideoStart from firing on
     * the next prepare.
     */
    private boolean paused = false;

    /**
     * Set on completion; afterwards resumeVideo and onSurfaceTextureAvailable return at once.
     */
    private boolean isFinish = false;

    /**
     * Position in milliseconds saved by pauseVideo; after the next prepare it is sought to only
     * when greater than zero.
     */
    private int currentPosition = 0;

    /**
     * Video size in pixels, zero until the first size callback; onMeasure skips aspect sizing
     * while either value is zero.
     */
    private int mVideoWidth, mVideoHeight;

    /**
     * True from onPrepared until a reset or release. It gates both progress reads and the start
     * call in resumeVideo, since neither is valid on an unprepared player.
     */
    private boolean isAvailable = false;
    /**
     * Set by onMeasure when one side is fixed and the other bounded; it makes size changes trigger
     * a re-layout instead of a transform.
     */
    private boolean needMeasure = false;

    private String sourceUrl;
    /**
     * Copied from sourceUrl only when onSurfaceTextureAvailable begins preparing, and passed to
     * the pause and finish callbacks.
     */
    private String playingUrl = null;

    private int playMode = PLAY_MODE_AUTO_COMPLETE;

    /**
     * Set by setupVideoView; until then pauseVideo and resumeVideo do nothing.
     */
    private boolean isPlayerInited = false;
    private MediaPlayerController controller;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. Each tick
     * reports position and duration in milliseconds as floats.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PROGRESS_FLAG) {
                try {
                    if (mediaPlayer != null && isAvailable) {
                        float currentPosition = mediaPlayer.getCurrentPosition();
                        float duration = mediaPlayer.getDuration();
                        if (videoPlayListener != null) {
                            videoPlayListener.onVideoProgressChanged(currentPosition, duration);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Reposting in finally keeps the loop alive even when a player read throws;
                    // only removing PROGRESS_FLAG messages ends it.
                    progressHandler.sendEmptyMessageDelayed(PROGRESS_FLAG, 1000);
                }
            }
        }
    };

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing while no player exists, and no mute flag is stored, so a player created later
     * is not muted by an earlier call.
     */
    public void closeVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0, 0);
        }
    }

    public void openVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Recorded at the end of each pauseVideo call. resumeVideo rebuilds a missing player only when
     * this was false at the last pause.
     */
    private boolean isScreenOn = true;

    public void pauseVideo() {
        if (!isPlayerInited) {
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            paused = true;
            // The position is saved only when the player was playing, so pausing an already paused
            // player keeps the earlier position.
            currentPosition = mediaPlayer.getCurrentPosition();
            Log.e(TAG, "pauseVideo-----currentPostion:" + currentPosition);
            mediaPlayer.pause();
            if (videoPlayListener != null) {
                videoPlayListener.onVideoPaused(playingUrl, currentPosition);
            }
        }
        // The screen state is recorded even when nothing was playing.
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        isScreenOn = powerManager.isScreenOn();
        Log.e(TAG, "screen----" + powerManager.isScreenOn());
    }

    /**
     * Restarts the progress loop first. It then either starts an existing prepared player or, when
     * the player is gone and the screen was off at the last pause, builds a new one from sourceUrl
     * on the stored surface.
     */
    public void resumeVideo() {
        Log.e(TAG, "resumeVideo" + isScreenOn);
        if (isFinish || !isPlayerInited) {
            return;
        }
        if (progressHandler != null) {
            Log.e(TAG, "porgressHandler is not null");
            // Clearing pending ticks before sending one keeps a single loop running instead of
            // stacking a second chain of reposts.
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
        } else {
            if (!isScreenOn) {
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(sourceUrl);
                    Log.e(TAG, "sourceUrl----" + sourceUrl);
                    mediaPlayer.setSurface(surface);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            isFirstShow = false;
                            mediaPlayer.start();
                            isAvailable = true;
                            Log.e(TAG, "currentPosition:" + currentPosition);
                            if (currentPosition > 0) mediaPlayer.seekTo(currentPosition);
                            // On this path the progress loop and onVideoStart are restarted only
                            // when the view was not paused.
                            if (!paused) {
                                if (progressHandler != null) {
                                    progressHandler.removeMessages(PROGRESS_FLAG);
                                    progressHandler.sendEmptyMessage(PROGRESS_FLAG);
                                }
                                if (videoPlayListener != null) {
                                    videoPlayListener.onVideoStart();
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
    }

    public void setOnVideoPlayListener(OnVideoPlayListener videoPlayListener) {
        this.videoPlayListener = videoPlayListener;
    }

    /**
     * Video player pre-status setting
     *
     * @param url
     */
    public void setupVideoView(String url) {
        // Playback does not begin here; it waits for onSurfaceTextureAvailable, which reads
        // sourceUrl.
        sourceUrl = url;
        setSurfaceTextureListener(this);
        isPlayerInited = true;
    }

    /**
     * Video player pre-status setting
     *
     * @param url
     * @param mode auto play and resume play when returning to this page
     */
    public void setupVideoView(String url, int mode) {
        // The mode is stored before setup so onSurfaceTextureAvailable and onVisibilityChanged see
        // it from the first surface callback.
        playMode = mode;
        setupVideoView(url);
        isPlayerInited = true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, final int width, int height) {
        Log.e(TAG, "onVideoSizeChanged----width:" + width + "---height:" + height);
        mVideoWidth = mediaPlayer.getVideoWidth();
        mVideoHeight = mediaPlayer.getVideoHeight();
        if (needMeasure) {
            requestLayout();
        } else {
            updateTextureViewSizeCenter();
        }
    }

    /**
     * Example: view 1080x1920, video 1280x720. The translation is (-100, 600), placing the
     * 1280x720 frame centered. sx is 0.84375 and sy is 2.667, so the frame is scaled by 0.84375
     * about (540, 960) to 1080x607.5.
     */
    private void updateTextureViewSizeCenter() {
        float sx = (float) (getWidth()) / (float) (mVideoWidth);
        float sy = (float) (getHeight()) / (float) (mVideoHeight);

        Matrix matrix = new Matrix();
        //First: Move its preset to layout center
        matrix.preTranslate((getWidth() - mVideoWidth) / 2, (getHeight() - mVideoHeight) / 2);

        //Second: undo the default stretch of the content to the view size
        matrix.preScale(mVideoWidth / (float) getWidth(), mVideoHeight / (float) getHeight());
        Log.e(TAG, "update center---sx:" + sx + "---sy:" + sy);

        //Third: Scale around the center to fit inside the view, keeping the aspect ratio
        if (sx >= sy) {
            matrix.postScale(sy, sy, getWidth() / 2, getHeight() / 2);
        } else {
            matrix.postScale(sx, sx, getWidth() / 2, getHeight() / 2);
        }
        Log.e(TAG, "update ---------" + "viewWidth:" + getWidth() + "----viewHeight:" + getHeight() +
                "---translate X:" + (getWidth() - mVideoWidth) / 2 + "-----translate Y:" + (getHeight() - mVideoHeight) / 2
                + "------viewMeasuredWidth:" + getMeasuredWidth() + "---viewMeasuredHeight:" + getMeasuredHeight());
        setTransform(matrix);
        postInvalidate();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        float duration = 0;
        try {
            duration = mp.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "onCompletion-------duration:" + duration);
        if (videoPlayListener != null) {
            videoPlayListener.onVideoFinished(playingUrl, duration, this.getBitmap());
        }
        if (progressHandler != null && progressHandler.hasMessages(PROGRESS_FLAG)) {
            progressHandler.removeMessages(PROGRESS_FLAG);
        }
        isFinish = true;
        setClickable(true);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onInfo-----what:" + what + "---extra:" + extra);
        if (!hasCallback) {
            if (videoPlayListener != null) {
                videoPlayListener.onVideoPlaying();
                hasCallback = true;
            }
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (videoPlayListener != null) {
            videoPlayListener.onVideoError(-1, "player error");
        }
        releaseVideoView();
        if (progressHandler != null && progressHandler.hasMessages(PROGRESS_FLAG)) {
            progressHandler.removeMessages(PROGRESS_FLAG);
        }
        return false;
    }

    /**
     * stop comes before release so playback ends before the native player is freed. The field is
     * nulled so every null-guarded method treats the player as gone.
     */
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
        // The handler is dropped only when ticks were pending. Once it is null, each later
        // progress restart is skipped because every use checks for null.
        if (progressHandler != null && progressHandler.hasMessages(PROGRESS_FLAG)) {
            progressHandler.removeMessages(PROGRESS_FLAG);
            progressHandler = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e(TAG, "onSurfaceTextureAvailable----width:" + width + "---height:" + height);
        if (isFinish) {
            return;
        }
        surface = new Surface(surfaceTexture);
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            if (paused) {
                Log.e(TAG, "reset------");
                if (playMode == PLAY_MODE_AUTO_START) {
                    mediaPlayer.setSurface(surface);
                    return;
                } else {
                    isAvailable = false;
                    mediaPlayer.reset();
                }
            }
            // With an empty URL the player is created but left unprepared, and no callback reports
            // it.
            if (!TextUtils.isEmpty(sourceUrl)) {
                playingUrl = sourceUrl;
                Log.e(TAG, "sourceUrl----" + sourceUrl);
                // A player whose surface went away while it was preparing is not Idle yet.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(sourceUrl);
                mediaPlayer.setSurface(surface);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        isFirstShow = false;
                        mediaPlayer.start();
                        isAvailable = true;
                        Log.e(TAG, "currentPosition:" + currentPosition);
                        if (currentPosition > 0) mediaPlayer.seekTo(currentPosition);
                        // onVideoStart fires only on a first start, but the progress loop restarts
                        // after every prepare.
                        if (!paused) {
                            if (videoPlayListener != null) {
                                videoPlayListener.onVideoStart();
                            }
                        }

                        if (progressHandler != null) {
                            progressHandler.removeMessages(PROGRESS_FLAG);
                            progressHandler.sendEmptyMessage(PROGRESS_FLAG);
                        }
                    }
                });
                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnErrorListener(this);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (videoPlayListener != null) {
                videoPlayListener.onVideoError(-1, "create player error");
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.e(TAG, "onSurfaceTextureSizeChanged---width:" + width + "--height:" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.e(TAG, "onSurfaceTextureDestroyed");
        if (progressHandler != null && progressHandler.hasMessages(PROGRESS_FLAG)) {
            progressHandler.removeMessages(PROGRESS_FLAG);
        }
        pauseVideo();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.e(TAG, "onSurfaceTextureUpdated");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calling super first ensures a measured size is always set, including on the paths that
        // fall through.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Log.e(TAG, "onMeasure----widthMode:" + widthMode + "---heightMode:" + heightMode);

        // Only when exactly one side is fixed and the other is bounded is the bounded side derived
        // from the fixed one and the video's aspect ratio. Example: widthSize 1080 with 1280x720
        // video gives scale 1.778 and height 607. Once set, needMeasure stays true for the life of
        // the view.
        if (((widthMode == MeasureSpec.EXACTLY) && (heightMode == MeasureSpec.AT_MOST))
                || ((widthMode == MeasureSpec.AT_MOST) && (heightMode == MeasureSpec.EXACTLY))) {
            needMeasure = true;
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                float scale = (float) (mVideoWidth) / mVideoHeight;
                int sizeWidth = widthSize;
                int sizeHeight = (int) (sizeWidth / scale);
                if (heightMode == MeasureSpec.EXACTLY) {
                    // Height-fixed case: heightSize 600 with 1280x720 video gives width 1066.
                    sizeHeight = heightSize;
                    sizeWidth = (int) (sizeHeight * scale);
                }
                Log.e(TAG, "scale -------" + scale);
                Log.e(TAG, "onMeasure---exactly:::::width:" + getWidth() + "---height::" + getHeight() +
                        "---measureWidth:" + getMeasuredWidth() + "----measureHeight:" + getMeasuredHeight()
                        + "----sizeWidth:" + sizeWidth + "---sizeHeight:" + sizeHeight);
                setMeasuredDimension(sizeWidth, sizeHeight);
                return;
            }
        }
        Log.e(TAG, "onMeasure widthMeasureSpec:" + widthMeasureSpec + "---heightMs:" + heightMeasureSpec +
                "----width:" + getWidth() + "----height:" + getHeight() + "---measuredWidth:" + getMeasuredWidth()
                + "---measuredHeight:" + getMeasuredHeight());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.e(TAG, "onVisibilityChanged----" + visibility);
        if (visibility != View.VISIBLE) {
            pauseVideo();
        } else {
            if (playMode == PLAY_MODE_AUTO_COMPLETE) {
                resumeVideo();
            }
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == SCREEN_STATE_OFF) {
            pauseVideo();
        }
    }
}
