// Stand-in for the Facebook sharing SDK's ShareDialog: show() asks the activity to start the share
// screen with the content named in an extra; its result comes back through CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    public static final int SHARE_REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true here; the SDK checks whether some share mode can show that content type.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(SHARE_REQUEST_CODE, callback);
    }

    public void show(Object content) {
        String name;
        if (content instanceof ShareLinkContent link) {
            name = "link " + link.getContentUrl();
        } else if (content instanceof SharePhotoContent photos) {
            List<String> sizes = new ArrayList<>();
            for (SharePhoto photo : photos.getPhotos()) {
                Bitmap bitmap = photo.getBitmap();
                if (bitmap == null) {
                    throw new FacebookException("A photo has no bitmap");
                }
                sizes.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            }
            name = "photo " + String.join(",", sizes);
        } else {
            // Other content is cast to ShareVideoContent, so an unsupported type throws
            // ClassCastException here.
            name = "video " + ((ShareVideoContent) content).getVideo().getLocalUrl();
        }
        activity.startActivityForResult(new Intent("com.facebook.SHARE").putExtra("content", name),
                SHARE_REQUEST_CODE);
    }
}
