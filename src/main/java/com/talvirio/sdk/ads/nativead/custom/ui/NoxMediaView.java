/*
 * Displays a native ad's media inside a frame layout. show checks the ad and its source name, then
 * either builds Telnono media itself or passes this view to the mediation adapter registered for
 * that source. For Telnono, a playable cached video gets a stack of video view, white mask,
 * thumbnail and play button, added in that order so later views draw on top. Without one, the
 * image URLs go into an auto-scrolling carousel. Video callbacks toggle those layers and report to
 * the listener saved by show, and the ad's width-to-height ratio sizes the view in onMeasure.
 */
package com.talvirio.sdk.ads.nativead.custom.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvirio.sdk.R;
import com.talvirio.sdk.ads.configration.AdUnitManager;
import com.talvirio.sdk.ads.cache.VideoCacheManager;
import com.talvirio.sdk.ads.entity.NativeAd;
import com.talvirio.sdk.ads.listener.NoxMediaListener;
import com.talvirio.sdk.ads.mediation.AbstractAdapter;
import com.talvirio.sdk.ads.nativead.custom.ui.marqueeview.MarqueeAdapter;
import com.talvirio.sdk.ads.nativead.custom.ui.marqueeview.MarqueeOptions;
import com.talvirio.sdk.ads.nativead.custom.ui.marqueeview.MarqueeRecyclerView;
import com.talvirio.sdk.ads.nativead.custom.ui.marqueeview.MarqueeViewHolder;
import com.talvirio.sdk.agreement.vast.ui.VideoPlayView;
import com.talvirio.sdk.agreement.vast.ui.OnVideoPlayListener;
import com.talvirio.sdk.ads.videoplay.media.VideoThumbnailUtils;
import com.talvirio.sdk.utils.log.LogUtil;
import com.ralrilor.android.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a native ad's media. Telnono ads get a cached video with thumbnail and play controls, or
 * an image carousel. Other sources are filled by their mediation adapter.
 */
public class NoxMediaView extends FrameLayout {
    private static final String TAG = "NoxMediaView";
    private Context context;
    private ImageView thumbImageView;
    private ImageView videoPlayButton;
    private VideoPlayView videoPlayView;
    private String currentLocalUrl;

    /**
     * Width divided by height of the ad's video, set in fillTelnonoView. Zero means unknown, and
     * onMeasure then keeps the normal measurement. For example, 1280x720 gives about 1.778.
     */
    private float scale = 0;

    private NoxMediaListener mediaListener;
    private View videoMasking;
    /**
     * Replaced by the ad's image list in fillTelnonoView. Its first entry becomes the poster shown
     * after the video finishes or fails.
     */
    private List<String> currentImages = new ArrayList<>();

    /**
     * Set true when the video path is chosen, and false on the image path or when playback
     * finishes or errors.
     */
    private boolean isVideoShowing = false;

    private boolean showVideo = false;

    public NoxMediaView(Context context) {
        super(context);
        this.context = context;
    }

    public NoxMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NoxMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    /**
     * The button starts hidden and only appears when playback pauses. A click resumes the video
     * and hides the button at once. The thumbnail and mask are hidden 100 ms later, so the paused
     * frame stays up while playback restarts.
     */
    private void addPlayButton() {
        videoPlayButton = new ImageView(context);
        videoPlayButton.setImageResource(R.drawable.play_img);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        videoPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击播放按钮开始播放视频
                if (videoPlayView != null) {
                    videoPlayView.resumeVideo();
                }
                videoPlayButton.setVisibility(GONE);
                // A Handler made without a looper binds to the current thread's looper, which here
                // is the UI thread that delivered the click.
                Handler mainHandler = new Handler();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        thumbImageView.setVisibility(GONE);
                        videoMasking.setVisibility(GONE);
                    }
                }, 100);
            }
        });
        addView(videoPlayButton, lp);
        videoPlayButton.setVisibility(GONE);
    }


    /**
     * Fills the whole view. It is added after the mask, so it draws above it.
     */
    private void addThumbImg() {
        thumbImageView = new ImageView(context);
        LayoutParams thumbLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thumbLp.gravity = Gravity.CENTER;
        addView(thumbImageView, thumbLp);
    }

    /**
     * Must be the first of the four add calls in fillTelnonoView, because removeAllViews here
     * clears any earlier carousel or video layers. The mask and thumbnail used by the callbacks
     * are created by the caller after this returns.
     */
    private void addVideoView(String url) {
        // 展示视频
        videoPlayView = new VideoPlayView(context);
        videoPlayView.setClickable(false);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        removeAllViews();
        addView(videoPlayView, lp);
        videoPlayView.setOnVideoPlayListener(new OnVideoPlayListener() {
            @Override
            public void onVideoStart() {
                // Playback has begun, so the poster layers are hidden to reveal the video, and
                // success is reported.
                thumbImageView.setVisibility(GONE);
                videoMasking.setVisibility(GONE);
                LogUtil.log(TAG,"video start");
                //  视频开始播放块
                if(mediaListener!=null){
                    mediaListener.onMediaShowSuccess();
                }
            }

            @Override
            public void onVideoFinished(String playVideoUrl, float duration, Bitmap bitmap) {
                // After the video ends, the first ad image is shown as a poster over the video and
                // made clickable again. With no images, the layers stay as they were.
                if(currentImages!=null&&currentImages.size()>0){
                    GlideUtils.with(context).load(currentImages.get(0)).into(thumbImageView);
                    thumbImageView.setVisibility(VISIBLE);
                    videoMasking.setVisibility(VISIBLE);
                    thumbImageView.setClickable(true);
                }
                isVideoShowing =false;
            }

            @Override
            public void onVideoPlaying() {

            }

            @Override
            public void onVideoPaused(String pauseUrl, float position) {
                // Shows the frame at the pause position as a still over the video. The float
                // position is truncated to a long. The thumbnail stops taking clicks while paused,
                // so the play button is the way back into playback.
                showVideoThumb(pauseUrl, (long) position);
                videoPlayButton.setVisibility(VISIBLE);
                thumbImageView.setClickable(false);
            }

            public void onVideoSkip() {
            }

            @Override
            public void onVideoError(int code, String msg) {
                // Same poster fallback as on finish, followed by an error report carrying the
                // player's code and message.
                if(currentImages!=null&&currentImages.size()>0){
                    GlideUtils.with(context).load(currentImages.get(0)).into(thumbImageView);
                    thumbImageView.setVisibility(VISIBLE);
                    videoMasking.setVisibility(VISIBLE);
                    thumbImageView.setClickable(true);
                }
                isVideoShowing =false;
                if(mediaListener!=null){
                    mediaListener.onMediaShowError(code, msg);
                }
            }

            public void onVideoClose() {
            }

            @Override
            public void onVideoProgressChanged(float playPosition, float duration) {
            }
        });
        // Auto-start mode begins playback without a tap. onVideoStart then lifts the white mask.
        videoPlayView.setupVideoView(url, VideoPlayView.PLAY_MODE_AUTO_START);

    }

    private void showVideoFirstFrameThumb(String urlStr) {
        Bitmap bitmap = VideoThumbnailUtils.getFirstFrame(urlStr);
        //设置缩略图
        thumbImageView.setImageBitmap(bitmap);
        thumbImageView.setVisibility(VISIBLE);
        videoMasking.setVisibility(VISIBLE);
    }

    /**
     * Called from onVideoPaused, with the player's URL and position.
     */
    private void showVideoThumb(String urlStr, long playPosition) {
        Bitmap bitmap = VideoThumbnailUtils.getFrameAt(urlStr, playPosition);
        thumbImageView.setImageBitmap(bitmap);
        thumbImageView.setVisibility(VISIBLE);
        videoMasking.setVisibility(VISIBLE);

    }

    /**
     * An opaque white (ARGB 0xffffffff) layer that hides the video until it starts, and again
     * whenever a poster or paused frame is shown.
     */
    private void addVideoMasking() {
        videoMasking = new View(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        videoMasking.setBackgroundColor(0xffffffff);
        addView(videoMasking, lp);
    }


    /**
     * Only changes the size when the width is exact and the height is AT_MOST (for example
     * match_parent width with wrap_content height) and the ratio is known. The height becomes
     * width divided by scale. For example, width 1080 with scale 1.778 gives 607. Children keep
     * the sizes super measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        LogUtil.log(TAG, "onMeasure----widthMode:" + widthMode + "---heightMode:" + heightMode);
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.AT_MOST) {
            if (scale != 0) {
                int scaledHeight = (int) (sizeWidth / scale);
                LogUtil.log(TAG, "scale -------" + scale);
                LogUtil.log(TAG, "onMeasure---exactly:::::width:" + getWidth() + "---height::" + getHeight() + "---measureWidth:"
                        + getMeasuredWidth() + "----measureHeight:" + getMeasuredHeight() + "----sizeWidth:" + sizeWidth + "" +
                        "---sizeHeight:" + scaledHeight);
                setMeasuredDimension(sizeWidth, scaledHeight);
            }

        }


    }

    /**
     * A null ad or an empty source name reports error -1 and returns before the listener is
     * stored. Otherwise the listener is kept in the field so the video callbacks can reach it
     * later.
     */
    public void show(NativeAd nativeAd, NoxMediaListener mediaListener) {
        if (nativeAd == null) {
            if (mediaListener != null) {
                mediaListener.onMediaShowError(-1, "ad source error");
            }
            return;
        }

        String source = nativeAd.getNetworkSourceName();
        if (TextUtils.isEmpty(source)) {
            if (mediaListener != null) {
                mediaListener.onMediaShowError(-1, "ad source type error");
            }
            return;
        }

        this.mediaListener = mediaListener;

        // The AdMob and Facebook cases are empty and fall through to default. Like any non-Telnono
        // source, they look up an adapter by name and report "third error" when none is available.
        switch (source) {
            case "Telnono": {
                fillTelnonoView(nativeAd, mediaListener);
                return;
            }
            case "AdMob":{
            }
            case "Facebook": {
            }
            default: {
                AbstractAdapter availableAdapter = AdUnitManager.getInstance().getAvailableAdapter(source);
                if (availableAdapter != null) {
                    availableAdapter.fillNoxMediaView(this, nativeAd, mediaListener);
                } else {
                    if (mediaListener != null) {
                        mediaListener.onMediaShowError(-1, "third error");
                    }
                }
                return;
            }
        }
    }

    private boolean checkVideoUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("http") && url.endsWith(".mp4");
    }

    private void fillTelnonoView(NativeAd nativeAd, NoxMediaListener mediaListener) {
        String videoUrl = nativeAd.getVideoUrl();
        currentImages = nativeAd.getImageUrls();

        LogUtil.log(TAG, "video url : " + videoUrl);

        int videoHeight = nativeAd.getVideoHeight();
        int videoWidth = nativeAd.getVideoWidth();
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        if (videoWidth != 0 && videoHeight != 0) {
            // Both sizes must be non-zero. Otherwise scale keeps its earlier value, which starts
            // at zero.
            scale = videoWidth / (float) videoHeight;
        }
        LogUtil.log(TAG, "fillTelnonoView===scale:" + scale);
        LogUtil.log(TAG, "video params:videoWidth:" + videoWidth + "---videoHeight:" + videoHeight + "---viewWidth:" + measuredWidth + "---viewHeight:" + measuredHeight +
                "---width:" + getWidth() + "---height:" + getHeight());

        // The cache manager returns a local URL for a cached video. When it returns the original
        // URL unchanged, the code below treats the video as not ready.
        currentLocalUrl = VideoCacheManager.getInstance().getCachedUrl(context, videoUrl);
        LogUtil.log(TAG, "video final url : " + currentLocalUrl);

        // The image path is taken when the URL is not a plain http mp4, or when no cached copy
        // exists. The video plays only from a URL that differs from the network one.
        if (!checkVideoUrl(videoUrl) || videoUrl.equals(currentLocalUrl)) {
            isVideoShowing = false;
            // With neither a usable video nor any images there is nothing to show, so error -1 is
            // reported.
            if(currentImages==null||currentImages.size()==0){
                if(this.mediaListener!=null){
                    this.mediaListener.onMediaShowError(-1,"ad source error");
                }
                return;
            }
            MarqueeRecyclerView marqueeRecyclerView = new MarqueeRecyclerView(context);
            // The carousel scrolls item by item, ignores touch scrolling, runs even with a single
            // image, and uses 3000 for both the interval and the start delay.
            MarqueeOptions options =new MarqueeOptions.Builder().setMarqueeMode(MarqueeOptions.MARQUEE_MODE_ITEM)
                    .setTouchToScrollSupport(false)
                    .setMarqueeMinCount(1)
                    .setMarqueeInterval(3000L)
                    .setMarqueeStartDelay(3000L).build();
            marqueeRecyclerView.setMarqueeOptions(options);
            marqueeRecyclerView.setOnMarqueeItemClickListener(new MarqueeAdapter.onMarqueeItemClickListener() {
                @Override
                public void onItemClick(Object data, int position) {
                    LogUtil.log(TAG, "NoxMediaView === click");
                    if (mediaListener != null) {
                        mediaListener.onMediaClick();
                    }
                }
            });
            // Each item uses the nox_media_image_item layout and binds its URL into
            // item_media_image.
            marqueeRecyclerView.setMarqueeAdapter(new MarqueeAdapter(context, currentImages) {
                @Override
                public int getMarqueeItemLayout() {
                    return R.layout.nox_media_image_item;
                }

                @Override
                public void onBindMarqueeViewHolder(MarqueeViewHolder holder, int position) {
                    String imageUrl = (String) getMarqueeAdapterData().get(position);
                    holder.setImage(R.id.item_media_image, imageUrl);
                }
            });
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Replaces whatever an earlier show call left in this view.
            removeAllViews();
            addView(marqueeRecyclerView, lp);
            if (this.mediaListener != null) {
                this.mediaListener.onMediaShowSuccess();
            }
        } else {//视频广告
            // Add order sets the stacking order: video at the bottom, then the white mask covering
            // it, then the empty thumbnail, then the hidden play button on top.
            isVideoShowing = true;
            addVideoView(currentLocalUrl);
            addVideoMasking();
            addThumbImg();
            addPlayButton();
            // A thumbnail click reports onMediaClick. This takes effect when the poster is showing
            // after a finish or error, since pausing turns its clickability off.
            thumbImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.log(TAG, "NoxMediaView === click");
                    if (mediaListener != null) {
                        mediaListener.onMediaClick();
                    }
                }
            });
        }

    }


}
