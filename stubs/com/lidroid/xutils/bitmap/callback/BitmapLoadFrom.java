// Small replacement of the outside xUtils 2 library, written from the app's callers: where an image came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
