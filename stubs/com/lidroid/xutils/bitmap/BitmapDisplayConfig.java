// Small replacement of the outside xUtils 2 library, written from the app's callers: how one image is
// decoded (the largest size it is needed in).
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {

    /**
     * Holds only the size, with none of the library's loading or failure drawables.
     */
    private BitmapSize bitmapMaxSize;

    public BitmapSize getBitmapMaxSize() {
        return bitmapMaxSize;
    }

    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }
}
