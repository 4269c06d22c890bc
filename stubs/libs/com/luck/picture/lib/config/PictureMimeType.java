// Stand-in for PictureSelector's PictureMimeType: the media kinds a picker can be opened for.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    public static int ofVideo() {
        return TYPE_VIDEO;
    }

    /**
     * The media kind (ofImage() or ofVideo()) of a LocalMedia mime value; anything that is not a
     * video counts as an image. Named as the app calls it.
     */
    public static int a(int mimeType) {
        return mimeType == TYPE_VIDEO ? TYPE_VIDEO : TYPE_IMAGE;
    }
}
