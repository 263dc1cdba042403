/*
 * Called with the view after a drag ends with it dropped.
 */
package com.dalrolia.sdk.cadraggable;

import android.view.View;

public interface DraggableListener {
    void onPositionChanged(View view);
}
