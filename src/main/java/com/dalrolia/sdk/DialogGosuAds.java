/*
 * Shows one ad full screen on black, as an ImageView for the static type and a VideoView for any
 * other type. A tap on the media reports a Click event, opens the ad's link and tells the
 * listener. The round "X" dismisses, tells the listener and fires the static floatingCallback
 * once. showDialogReward shows the dialog, reports a View event and starts the video, which
 * reports Finish when it completes. The host forwards its pause and resume to onPause and
 * onResume. Every event goes out through sendEvent, and its reply is ignored.
 */
package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dalrolia.sdk.asyntasks.AsyncTaskEntryAuthorization;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.object.GosuAdsObj;
import com.dalrolia.sdk.object.OnSingleClickListener;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;


/**
 * Quảng cáo GosuAds toàn màn hình (ảnh tĩnh hoặc video)
 */
public class DialogGosuAds extends Dialog {
    /**
     * Shared by all instances. The close button calls it once and then sets it to null, so each
     * close notifies the floating button at most once.
     */
    public static FloatingView.FloatingCallbackListener floatingCallback;

    private Context mContext;
    private GosuAdsObj mAds;
    private Gosu.OnGosuAdsListener mListener;
    private VideoView mVideoView;
    /**
     * Set when the video completes, so onResume does not start a finished video again.
     */
    private boolean mFinished = false;

    public DialogGosuAds(Context context, GosuAdsObj ads, Gosu.OnGosuAdsListener listener) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mContext = context;
        mAds = ads;
        mListener = listener;
        FrameLayout layout = new FrameLayout(mContext);
        layout.setBackgroundColor(Color.BLACK);

        View media;
        // The constant is on the left of equals, so a null type falls through to the video branch
        // instead of throwing.
        if (GosuSDKConstant.GosuAdsType_Static.equals(ads.getType())) {
            // placeholder for the ad image (ads.getMedia()), not fetched
            ImageView image = new ImageView(mContext);
            image.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_background));
            media = image;
        } else {
            mVideoView = new VideoView(mContext);
            // Completion marks the ad finished, reports Finish and passes the ad's ecpm, id and
            // message to the listener.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mFinished = true;
                    sendEvent(GosuSDKConstant.GosuAdsEvent_Finish);
                    mListener.onGosuAdsCompleted(mAds.getEcpm(), mAds.getId(), mAds.getMessage());
                }
            });
            media = mVideoView;
        }
        // The same handler serves the image or the video. Click is reported before the link is
        // opened. Any exception from parsing or starting the view intent is printed, and the
        // listener is still called.
        media.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                sendEvent(GosuSDKConstant.GosuAdsEvent_Click);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAds.getLink()));
                    // The context may not be an Activity, and starting an activity from any other
                    // context needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mListener.onGosuAdsClick(mAds.getEcpm(), mAds.getId(), mAds.getMessage());
            }
        });
        layout.addView(media, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // The same int sizes the close button and, divided by 4 with integer division, its
        // margins. For example, 120 gives 30 and 110 gives 27.
        int size = (int) CommonUtilities.convertDpToPixel(40, mContext);
        GradientDrawable shape_close = new GradientDrawable();
        shape_close.setShape(GradientDrawable.OVAL);
        shape_close.setColor(Color.parseColor(GosuSDKConstant.color_rwclose));
        Button btnClose = new Button(mContext);
        btnClose.setBackground(shape_close);
        btnClose.setText("X");
        btnClose.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        btnClose.setMinWidth(0);
        btnClose.setMinHeight(0);
        btnClose.setPadding(0, 0, 0, 0);
        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Dismisses first, then notifies the listener, then the floating callback.
                dismiss();
                mListener.onGosuAdsClose();
                if (floatingCallback != null) {
                    floatingCallback.onAdsClosed();
                    floatingCallback = null;
                }
            }
        });
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        closeParams.setMargins(size / 4, size / 4, size / 4, size / 4);
        layout.addView(btnClose, closeParams);
        setContentView(layout);
        // only "X" closes the ad
        setCancelable(false);
    }

    /**
     * The video URI is set only after show, so nothing loads until the ad is on screen. Static ads
     * have no VideoView and only report View.
     */
    public void showDialogReward() {
        show();
        sendEvent(GosuSDKConstant.GosuAdsEvent_View);
        if (mVideoView != null) {
            mVideoView.setVideoURI(Uri.parse(mAds.getMedia()));
            mVideoView.start();
        }
    }

    /**
     * Only video ads have anything to pause.
     */
    public void onPause() {
        if (mVideoView != null)
            mVideoView.pause();
    }

    public void onResume() {
        // Restarts only a video that is on screen and has not completed, so a pause before show or
        // after the end does not start playback.
        if (mVideoView != null && isShowing() && !mFinished)
            mVideoView.start();
    }

    /*--------------------------- Report an ad event (answer ignored) --------------------------*/
    private void sendEvent(String event) {
        // Empty callbacks: event reports show no loading UI and nothing is done with their answer.
        AsyncTaskEntryDelegate ignore = new AsyncTaskEntryDelegate() {
            public void onStart(int idRequest) {
            }

            public void onSuccess(int idRequest, String content) {
            }

            public void onFailure(int idRequest, String error) {
            }
        };
        // Only the ad id goes through GosuSDKUtils.encode; the event constant is appended as it
        // stands.
        String url = GosuSDKConstant.GOSUADS_URL + "/api/sdk/event?ads_id=" + GosuSDKUtils.encode(mAds.getId()) + "&event=" + event;
        // executeGet appends the "" params to the URL, leaving it as built. The request carries
        // the Bearer header that AsyncTaskEntryAuthorization adds.
        new AsyncTaskEntryAuthorization(ignore).executeGet(0, url, "");
    }
}
