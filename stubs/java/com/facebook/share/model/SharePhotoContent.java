// Stand-in for the Facebook sharing SDK's SharePhotoContent: the pictures of one post.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent {
    private final List<SharePhoto> photos = new ArrayList<>();

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.photos.add(photo);
            return this;
        }

        /**
         * Later addPhoto calls change the built content, unlike the SDK.
         */
        public SharePhotoContent build() {
            return content;
        }
    }
}
