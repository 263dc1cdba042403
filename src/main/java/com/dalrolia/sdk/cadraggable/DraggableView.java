/*
 * Makes a view draggable by the user. On touch down it records the raw touch point and the view's
 * starting position. Once the finger moves past the touch slop, each move places the view at the
 * start plus the finger's offset. Lifting the finger after a drag calls the listener; lifting it
 * without a drag calls performClick. A view in its own window has its WindowManager.LayoutParams x
 * and y updated; any other view has its translation-based x and y set. The Builder keeps only the
 * view and the listener.
 */
package com.dalrolia.sdk.cadraggable;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Lets the user drag a view around; a tap that does not drag still clicks it.
 * A view added to a window (WindowManager.LayoutParams) is moved through the WindowManager.
 */
public class DraggableView<T extends View> {

    // In NON_STICKY mode the view stays where it is dropped.
    public enum Mode {
        NON_STICKY
    }

    private final T mView;
    private final DraggableListener mListener;
    private final int mTouchSlop;
    /**
     * Per-gesture state, reset on each ACTION_DOWN.
     */
    private float mDownRawX, mDownRawY, mStartX, mStartY;
    private boolean mDragging;

    private DraggableView(T view, DraggableListener listener) {
        this.mView = view;
        this.mListener = listener;
        this.mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        // This listener consumes every event it handles, so the view's own click handling never
        // runs. ACTION_UP calls performClick for a tap instead.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
    }

    private boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves during the drag;
                // coordinates relative to the view would shift with it.
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                ViewGroup.LayoutParams params = mView.getLayoutParams();
                // A view added through WindowManager reports its place in the window parameters,
                // not through getX and getY.
                if (params instanceof WindowManager.LayoutParams) {
                    mStartX = ((WindowManager.LayoutParams) params).x;
                    mStartY = ((WindowManager.LayoutParams) params).y;
                } else {
                    mStartX = mView.getX();
                    mStartY = mView.getY();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // For example, with a slop of 24: dx 10, dy 20 gives about 22.4 and nothing moves;
                // dx 20, dy 20 gives about 28.3 and the view moves to start + (20, 20). Measuring
                // from the down point means the slop distance is not lost.
                if (!mDragging && Math.hypot(dx, dy) < mTouchSlop)
                    return true;
                mDragging = true;
                moveTo(mStartX + dx, mStartY + dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    if (mListener != null)
                        mListener.onPositionChanged(mView);
                } else {
                    mView.performClick();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture neither clicks nor notifies the listener.
                mDragging = false;
                return true;
            default:
                // Returning false leaves other actions to the view's normal handling.
                return false;
        }
    }

    /**
     * The cast to int truncates toward zero, so 12.9 becomes 12.
     */
    private void moveTo(float x, float y) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        if (params instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) params;
            windowParams.x = (int) x;
            windowParams.y = (int) y;
            WindowManager windowManager = (WindowManager) mView.getContext().getSystemService(Context.WINDOW_SERVICE);
            // Changing the parameter fields alone does not move a window; updateViewLayout applies
            // them.
            windowManager.updateViewLayout(mView, windowParams);
        } else {
            mView.setX(x);
            mView.setY(y);
        }
    }

    /**
     * setStickyMode and setAnimated ignore their arguments.
     */
    public static class Builder<T extends View> {

        private final T mView;
        private DraggableListener mListener;

        public Builder(T view) {
            this.mView = view;
        }

        // NON_STICKY is the only mode.
        public Builder<T> setStickyMode(Mode mode) {
            return this;
        }

        // Only a sticky mode would animate the view to an edge; NON_STICKY leaves it where it is dropped.
        public Builder<T> setAnimated(boolean animated) {
            return this;
        }

        public Builder<T> setListener(DraggableListener listener) {
            this.mListener = listener;
            return this;
        }

        public DraggableView<T> build() {
            // The constructor installs the touch listener, so the view is draggable as soon as
            // this returns.
            return new DraggableView<>(mView, mListener);
        }
    }
}
