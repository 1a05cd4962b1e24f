/*
 * Builds and drives a full-screen VAST video ad. fillVast stacks a loading spinner, a
 * VideoPlayView, an optional companion-image end card and a close button in a black
 * RelativeLayout. playVast instead plays the same media file through a MediaPlayerController with
 * no views. Both paths send tracking events through EventTracker and share the quartile flags and
 * the one-shot impression flag, so one controller instance serves one showing. Player callbacks
 * reach the host through the AgreementShowListener that AgreementManager holds for the entity's
 * createId, and the tracking and delivery methods read the vastEntity that fillVast or playVast
 * sets.
 */
package com.talvirio.sdk.agreement.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvirio.sdk.agreement.AgreementManager;
import com.talvirio.sdk.agreement.AgreementShowListener;
import com.ralrilor.android.utils.glide.GlideUtils;
import com.talvirio.sdk.agreement.utils.UrlHandler;
import com.talvirio.sdk.agreement.vast.media.MediaPlayerController;
import com.talvirio.sdk.agreement.vast.media.OnMediaPlayerListener;
import com.talvirio.sdk.agreement.vast.ui.CloseButton;
import com.talvirio.sdk.agreement.vast.ui.CycleProcessingView;
import com.talvirio.sdk.agreement.vast.ui.OnVideoPlayListener;
import com.talvirio.sdk.agreement.vast.ui.VastPlayerActivity;
import com.talvirio.sdk.agreement.vast.ui.VideoPlayView;

import java.util.ArrayList;

public class VastPlayerController {
    private static final String TAG = "VastPlayerController";

    /**
     * Passed to AgreementShowListener.onClick so the host can tell a click on the playing video
     * from one on the end card.
     */
    private static final String CLICK_FLAG_VIDEO = "click_video";
    private static final String CLICK_FLAG_ENDCARD = "click_endcard";

    private MediaPlayerController mediaPlayerController = null;
    private VideoPlayView videoPlayView = null;

    private VastEntity vastEntity;

    private CycleProcessingView loadingView;

    private ImageView endCardImgView = null;

    /**
     * Set once the first impression gets past the createId check and is never cleared here, so
     * onImpression reaches the host at most once per controller even when start callbacks repeat.
     */
    private boolean isImpression = false;

    /**
     * Each flag guards one quartile event in trackProgressEvent so it is sent at most once per
     * controller; both playback paths share them and nothing here resets them.
     */
    private boolean isFirstReport = false;
    private boolean isMidReport = false;
    private boolean isThirdReport = false;

    /**
     * Returns the assembled layout, or null if any step throws, for example when the entity is
     * null. Children draw in the order added: the end card sits above the video so showing it
     * covers playback, and the close button goes last so it stays on top. vastEntity is assigned
     * first because addVideoView and addEndCard read it.
     */
    public View fillVast(final Context context, VastEntity entity) {
        try {
            vastEntity = entity;

            RelativeLayout vastLayout = new RelativeLayout(context);
            vastLayout.setBackgroundColor(Color.BLACK);
            addLoading(context, vastLayout);
            addVideoView(context, vastLayout);
            addEndCard(context, vastLayout);
            addCloseBt(context, vastLayout);
            return vastLayout;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Plays the current media file without building any view and with no exception guard.
     * Finishing here also sends close, whereas in fillVast finishing shows the end card instead.
     */
    public void playVast(Context context, VastEntity entity) {
        vastEntity = entity;
        playMedia(context);
    }

    /**
     * play video
     *
     * @param context
     */
    private VideoPlayView playVideo(final Context context) {
        String videoUrl = vastEntity.getCurrentMediaFile().getMediaFile();
        videoPlayView = new VideoPlayView(context);
        // A tap opens the click-through URL and then reports the click with the video flag; the
        // click is reported even when no URL is found.
        videoPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "click video");
                openUrl(context);
                deliveryClick(CLICK_FLAG_VIDEO);
            }
        });
        videoPlayView.setOnVideoPlayListener(new OnVideoPlayListener() {
            @Override
            public void onVideoStart() {
                Log.e(TAG, "onVideoStart");
                // The spinner is hidden and the start and impression trackers fire on every call,
                // while deliveryImpression alone is guarded so the host hears of it once.
                hideLoading();
                EventTracker.getInstance().trackTrackingEvent("start", vastEntity);
                EventTracker.getInstance().trackImpTracking(vastEntity);

                deliveryImpression();
            }

            @Override
            public void onVideoPaused(String lastUrl, float lastPosition) {
                Log.e(TAG, "onVideoPaused videoUrl:" + lastUrl + ",position:" + lastPosition);
            }

            @Override
            public void onVideoPlaying() {
                Log.e(TAG, "onVideoPlaying");
            }

            @Override
            public void onVideoProgressChanged(float currentPosition, float duration) {
                Log.e(TAG, "onVideoProcessChanged position:" + currentPosition + ",duration:" + duration);
                trackProgressEvent(currentPosition, duration);
            }

            @Override
            public void onVideoFinished(String lastUrl, float lastPosition, Bitmap frameBitmap) {
                Log.e(TAG, "onVideoFinished videoUrl:" + lastUrl + ",duration:" + lastPosition);
                EventTracker.getInstance().trackTrackingEvent("complete", vastEntity);

                // The host receives onMediaFinish before onEndCardShow.
                deliveryMediaFinish();
                showEndCard();
            }

            @Override
            public void onVideoError(int code, String errorMsg) {
                Log.e(TAG, "onVideoError code:" + code + ",message:" + errorMsg);
                // On error the view is released and the end card, if one was built, replaces
                // playback; no complete event or media-finish callback is sent.
                deliveryShowError(code, errorMsg);
                videoPlayView.releaseVideoView();
                showEndCard();
            }

            @Override
            public void onVideoClose() {
                Log.e(TAG, "onVideoClose");
            }

            @Override
            public void onVideoSkip() {
                Log.e(TAG, "onVideoSkip");
            }
        });
        videoPlayView.setupVideoView(videoUrl);
        return videoPlayView;
    }

    /**
     * Does nothing when addEndCard built no image, so neither the view nor onEndCardShow appears
     * then.
     */
    private void showEndCard() {
        if (endCardImgView != null) {
            deliveryEndCardShow();
            endCardImgView.setVisibility(View.VISIBLE);
        }
    }

    private void playMedia(Context context) {
        String videoUrl = vastEntity.getCurrentMediaFile().getMediaFile();
        mediaPlayerController = new MediaPlayerController();
        mediaPlayerController.create(context, videoUrl, null);

        // Only the pause, start, finish, progress and media-error callbacks act; the others are
        // left empty.
        mediaPlayerController.setMediaPlayerListener(new OnMediaPlayerListener() {
            @Override
            public void onError(MediaPlayer mp, int what, int extra) {

            }

            @Override
            public void onMediaError(int code, String errorMsg) {
                deliveryShowError(code, errorMsg);
            }

            @Override
            public void onMediaPlaying() {

            }

            @Override
            public void onMediaPaused(String mediaUrl, float position) {
                // Only this path sends a pause tracking event; VideoPlayView pauses are just
                // logged.
                EventTracker.getInstance().trackTrackingEvent("pause", vastEntity);
            }

            @Override
            public void onMediaStart() {
                EventTracker.getInstance().trackTrackingEvent("start", vastEntity);
                EventTracker.getInstance().trackImpTracking(vastEntity);

                deliveryImpression();
            }

            @Override
            public void onMediaFinished(String mediaUrl, float totalTime) {
                EventTracker.getInstance().trackTrackingEvent("complete", vastEntity);

                deliveryMediaFinish();

                // deliveryClose also sends the close tracking event, so completion ends the
                // showing on this path.
                deliveryClose();
            }

            @Override
            public void onMediaProgressChanged(float currentTime, float totalTime) {
                trackProgressEvent(currentTime, totalTime);
            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

            }
        });
    }

    private void trackProgressEvent(float currentPosition, float totalTime) {
        // The fraction played fires each quartile event the first time it strictly exceeds its
        // threshold, so exactly 0.25 sends nothing. Example: 8 of 30 seconds gives 0.267 and sends
        // only firstQuartile; a later 16 of 30 gives 0.533 and sends midpoint. A jump from 0.2 to
        // 0.8 sends all three in order. With a total of 0, a positive position gives infinity and
        // sends all three, while 0 of 0 is NaN and sends none.
        double progress = currentPosition / totalTime;
        if (progress > 0.25 && !isFirstReport) {
            EventTracker.getInstance().trackTrackingEvent("firstQuartile", vastEntity);
            isFirstReport = true;
        }
        if (progress > 0.5 && !isMidReport) {
            EventTracker.getInstance().trackTrackingEvent("midpoint", vastEntity);
            isMidReport = true;
        }
        if (progress > 0.75 && !isThirdReport) {
            EventTracker.getInstance().trackTrackingEvent("thirdQuartile", vastEntity);
            isThirdReport = true;
        }
    }

    private void addLoading(Context context, RelativeLayout container) {
        loadingView = new CycleProcessingView(context);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(loadingView, rp);
        // The spinner keeps running until hideLoading is called from onVideoStart.
        loadingView.start();
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void addVideoView(Context context, RelativeLayout container) {
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // playVideo both creates the view and assigns the videoPlayView field that pause and
        // resume use.
        container.addView(playVideo(context), rp);
    }

    private void addEndCard(final Context context, RelativeLayout parent) {
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Only the first companion ad is used. No view is created, and endCardImgView stays null,
        // when the list is null or empty, its first entry is null or its image URL is empty.
        if (vastEntity.getCompanionads() == null || vastEntity.getCompanionads().size() <= 0) {
            return;
        }

        VideoAdCompanionAdEntity endCardEntity = vastEntity.getCompanionads().get(0);
        if (endCardEntity == null) {
            return;
        }

        String imgUrl = endCardEntity.getImgUrl();
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        endCardImgView = new ImageView(context);
        // Hidden until showEndCard runs after the video finishes or fails; the image loads up
        // front so it is ready then.
        endCardImgView.setVisibility(View.GONE);
        endCardImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "click end card");
                openUrl(context);
                deliveryClick(CLICK_FLAG_ENDCARD);
            }
        });

        GlideUtils.with(context).load(imgUrl).into(endCardImgView);
        parent.addView(endCardImgView, rp);
    }

    private void addCloseBt(final Context context, RelativeLayout parent) {
        CloseButton closeBt = new CloseButton(context);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // setMargins takes pixels, so the inset changes with screen density.
        rp.setMargins(10, 10, 10, 10);
        // The tap casts the context to Activity, so fillVast needs an Activity context or the tap
        // throws ClassCastException. The listener only finishes the activity and sends no close
        // event itself.
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
        parent.addView(closeBt, rp);
    }

    private void openUrl(Context context) {
        try {
            if (vastEntity == null) {
                return;
            }
            // The ad's own click-through is preferred. When it is empty, the first companion ad's
            // click-through is tried, and with neither the method returns silently.
            String clickThroughUrl = vastEntity.getClickThrough();
            if (TextUtils.isEmpty(clickThroughUrl)) {
                ArrayList<VideoAdCompanionAdEntity> companionAds = vastEntity.getCompanionads();
                if (companionAds != null && companionAds.size() > 0) {
                    clickThroughUrl = companionAds.get(0).getCompanionClickThrough();
                }
            }
            if (TextUtils.isEmpty(clickThroughUrl)) {
                return;
            }

            UrlHandler.doOpenUrl(context, new OnClickOpenListener() {
                @Override
                public void onOpenSuccess() {
                    Log.e(TAG, "do open url success");
                }

                @Override
                public void onOpenFailed(int code, String msg) {
                    Log.e(TAG, "do open url failed code:" + code + ",message:" + msg);
                }
            }, 10, clickThroughUrl);
        } catch (Exception e) {
            // Exceptions are printed rather than thrown, so the calling click handler still goes
            // on to report the click.
            e.printStackTrace();
        }
    }

    public void pause() {
        // Forwards to whichever player exists. Both checks are needed because fillVast only sets
        // videoPlayView and playVast only sets mediaPlayerController.
        if (videoPlayView != null) {
            videoPlayView.pauseVideo();
        }
        if (mediaPlayerController != null) {
            mediaPlayerController.pauseVideo();
        }
    }

    public void resume() {
        if (videoPlayView != null) {
            videoPlayView.resumeVideo();
        }
        if (mediaPlayerController != null) {
            mediaPlayerController.resumeVideo();
        }
    }

    /**
     * start video player activity
     *
     * @param context  context
     * @param createId 渠道侧创建标识
     */
    public void startPlayer(Context context, String createId) {
        Intent intent = new Intent(context, VastPlayerActivity.class);
        // The launched VastPlayerActivity receives the createId under the "createId" extra.
        intent.putExtra("createId", createId);
        context.startActivity(intent);
    }

    public void release() {
        Log.e(TAG, "release video player activity");
        // Each call sends the close tracking event and onClose again, since deliveryClose has no
        // once-only guard.
        deliveryClose();
    }

    /**
     * Each delivery method follows this pattern: skip when there is no entity or its createId is
     * empty, then notify the listener registered under that createId, if there is one.
     */
    private void deliveryImpression() {
        if (vastEntity == null) {
            return;
        }

        if (isImpression) {
            return;
        }

        String createId = vastEntity.getCreateId();
        if (TextUtils.isEmpty(createId)) {
            return;
        }

        // The flag is set before the listener lookup, so an impression with no registered listener
        // still counts as delivered. An empty createId leaves the flag unset, so a later start can
        // try again.
        isImpression = true;

        AgreementShowListener showListener = AgreementManager.getInstance().getShowListener(createId);
        if (showListener != null) {
            showListener.onImpression();
        }
    }

    private void deliveryMediaFinish() {
        if (vastEntity == null) {
            return;
        }

        String createId = vastEntity.getCreateId();
        if (TextUtils.isEmpty(createId)) {
            return;
        }
        AgreementShowListener showListener = AgreementManager.getInstance().getShowListener(createId);
        if (showListener != null) {
            showListener.onMediaFinish();
        }
    }

    private void deliveryEndCardShow() {
        if (vastEntity == null) {
            return;
        }

        String createId = vastEntity.getCreateId();
        if (TextUtils.isEmpty(createId)) {
            return;
        }
        AgreementShowListener showListener = AgreementManager.getInstance().getShowListener(createId);
        if (showListener != null) {
            showListener.onEndCardShow();
        }
    }

    private void deliveryShowError(int code, String message) {
        if (vastEntity == null) {
            return;
        }

        String createId = vastEntity.getCreateId();
        if (TextUtils.isEmpty(createId)) {
            return;
        }
        AgreementShowListener showListener = AgreementManager.getInstance().getShowListener(createId);
        if (showListener != null) {
            showListener.onShowError(code, message);
        }
    }

    private void deliveryClick(String clickFlag) {
        if (vastEntity == null) {
            return;
        }

        String createId = vastEntity.getCreateId();
        if (TextUtils.isEmpty(createId)) {
            return;
        }
        AgreementShowListener showListener = AgreementManager.getInstance().getShowListener(createId);
        if (showListener != null) {
            showListener.onClick(clickFlag);
        }
    }

    private void deliveryClose() {
        if (vastEntity == null) {
            return;
        }

        String createId = vastEntity.getCreateId();
        if (TextUtils.isEmpty(createId)) {
            return;
        }

        // Unlike the start, complete and quartile trackers, the close tracking event is sent only
        // when a createId exists.
        EventTracker.getInstance().trackTrackingEvent("close", vastEntity);

        AgreementShowListener showListener = AgreementManager.getInstance().getShowListener(createId);
        if (showListener != null) {
            showListener.onClose();
        }
    }
}
