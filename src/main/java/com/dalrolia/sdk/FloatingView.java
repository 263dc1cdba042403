/*
 * Runs as a started Service that puts a round, draggable "Ads" button over other windows. A tap
 * hides the button and shows the ad through Gosu.mGosu.showGosuAdsForFloating, but only when an ad
 * has been loaded into dgGosuAds. The close callback makes the button visible again. The static
 * instance lets other code reach the running service. removeFloating takes the button off the
 * screen and stops the service.
 */
package com.dalrolia.sdk;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dalrolia.sdk.cadraggable.DraggableListener;
import com.dalrolia.sdk.cadraggable.DraggableView;
import com.dalrolia.sdk.object.OnSingleClickListener;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;

/**
 * Nút "Ads" nổi trên màn hình, mở quảng cáo GosuAds đã tải
 */
public class FloatingView extends Service {
    /**
     * Set in onCreate and cleared in onDestroy; it is null whenever the service is not running.
     */
    public static FloatingView instance;

    private WindowManager mWindowManager;
    private Button mFloating;

    public interface FloatingCallbackListener {
        void onAdsClosed();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound: binding is refused.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The size sets the button's minimum width and height and its starting offset of twice the
        // size from the top.
        int size = (int) CommonUtilities.convertDpToPixel(48, this);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.parseColor(GosuSDKConstant.color_orange));
        final Button button = new Button(this);
        button.setBackground(shape);
        button.setText("Ads");
        // Clears the button's default transformation, which can show its text in capitals, so the
        // label stays "Ads" as written.
        button.setTransformationMethod(null);
        button.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
        button.setMinWidth(size);
        button.setMinHeight(size);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With no SDK instance or no loaded ad, a tap does nothing and the button stays
                // visible.
                if (Gosu.mGosu != null && Gosu.mGosu.dgGosuAds != null) {
                    // Hidden before the ad opens so it is not drawn over it. The callback below is
                    // the only place in this file that shows it again.
                    button.setVisibility(View.GONE);
                    Gosu.mGosu.showGosuAdsForFloating(new FloatingCallbackListener() {
                        @Override
                        public void onAdsClosed() {
                            button.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        // TYPE_APPLICATION_OVERLAY is the overlay type apps must use from Android O on; older
        // versions use TYPE_PHONE. Either type requires the overlay permission.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With TOP|START gravity, x and y are offsets from the top-left corner, which is what
        // DraggableView changes while dragging.
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = size * 2;
        mWindowManager.addView(button, params);
        mFloating = button;

        // The built object need not be kept, because the touch listener it installs refers to it.
        // The drop callback is empty, so the button just stays where it is dropped.
        new DraggableView.Builder<>(button)
                .setStickyMode(DraggableView.Mode.NON_STICKY)
                .setListener(new DraggableListener() {
                    @Override
                    public void onPositionChanged(View view) {
                    }
                }).build();
    }

    public void removeFloating() {
        // The null check makes a second call do nothing. stopSelf leads to onDestroy, which calls
        // this method again and finds mFloating already null.
        if (mFloating != null) {
            mWindowManager.removeView(mFloating);
            mFloating = null;
            // a later startService creates the button again
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        removeFloating();
        instance = null;
        super.onDestroy();
    }
}
