// Small replacement of the outside xUtils 2 library, written from the app's callers: names a disk-cache file.
package com.lidroid.xutils.cache;

public interface FileNameGenerator {

    String generate(String key);
}
