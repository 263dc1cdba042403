/*
 * Builds sizes and views in code for the SDK's dialogs. convertDpToPixel turns dp values into
 * pixels, and the other builders use it for corner radii, padding and margins. Colours are hex
 * strings from GosuSDKConstant, or from the caller, parsed by Color.parseColor. makePanel gives
 * the rounded vertical container, and makeText and makeButton give the pieces placed in it.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonUtilities {

    public static float convertDpToPixel(float dp, Context context) {
        // Scales by densityDpi over the 160 dpi baseline. For example, 20dp at 480dpi gives
        // 20*480/160 = 60px. The result is a float, and callers truncate it with an int cast.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static StateListDrawable makeDrawableSelector(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        // The pressed state must be added before the empty state set. StateListDrawable picks the
        // first matching entry, and an empty set matches every state, so the reverse order would
        // never show the pressed drawable.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }

    // The panel, texts and buttons of the dialogs built in code (DialogLoginID, DialogSecurity, DialogPay)
    public static LinearLayout makePanel(Context context) {
        GradientDrawable shape_dialog = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException if the constant is not a valid colour
        // string, so a bad constant makes building the panel fail.
        shape_dialog.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
        shape_dialog.setCornerRadius(convertDpToPixel(5, context));
        shape_dialog.setColor(Color.parseColor(GosuSDKConstant.color_bg));
        int pad = (int) convertDpToPixel(20, context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setMinimumWidth((int) convertDpToPixel(280, context));
        layout.setBackground(shape_dialog);
        return layout;
    }

    public static TextView makeText(Context context, String text, String color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        // The text size is given in dip rather than sp, so the text does not follow the user's
        // font-scale setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.setTextColor(Color.parseColor(color));
        tv.setPadding(0, 0, 0, (int) convertDpToPixel(8, context));
        return tv;
    }

    public static Button makeButton(Context context, String text, String color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(convertDpToPixel(5, context));
        shape.setColor(Color.parseColor(color));
        Button btn = new Button(context);
        btn.setBackground(shape);
        btn.setText(text);
        // Clearing the transformation method stops the button text from being shown in all caps,
        // as the default button styles would do.
        btn.setTransformationMethod(null);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
        // LinearLayout params with MATCH_PARENT width stretch the button across its parent. The
        // params only take effect when the button is placed in a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, (int) convertDpToPixel(8, context), 0, 0);
        btn.setLayoutParams(params);
        return btn;
    }
}
