// Small replacement of the outside xUtils 2 library, written from the app's callers: marks a method
// taking a View that ViewUtils.inject registers as the click listener of the views of these ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {

    /**
     * Lacks the library's parentId attribute.
     */
    int[] value();
}
