package com.belrovo.kflifeclient.life.neighborhood;

import java.io.File;
import java.io.Serializable;

/**
 * Local image info.
 */
public class ImageInfo implements Serializable {
    private static final String prefix = "file://";
    public String path;
    public long photoId;
    public int width;
    public int height;

    public ImageInfo(String path) {
        this.path = pathAddPreFix(path);
    }

    public static String pathAddPreFix(String path) {
        if (path == null) path = "";
        if (!path.startsWith(prefix))
            return prefix + path;
        else
            return path;
    }

    /**
     * The path must not be null here; unlike pathAddPreFix, this method does not replace null.
     */
    public static boolean isLocalFile(String path) {
        if (path.startsWith(prefix))
            return true;
        else
            return false;
    }

    public static File getLocalFile(String path) {

        if (isLocalFile(path)) {
            path = path.substring(prefix.length(), path.length());
        }
        return new File(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageInfo imageInfo = (ImageInfo) o;

        if (photoId != imageInfo.photoId) return false;
        if (width != imageInfo.width) return false;
        if (height != imageInfo.height) return false;
        if (path != null ? !path.equals(imageInfo.path) : imageInfo.path != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (int) (photoId ^ (photoId >>> 32));
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
