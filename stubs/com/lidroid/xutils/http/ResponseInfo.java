// Small replacement of the outside xUtils 2 library, written from the app's callers: a response's body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /**
     * Only the body is kept, without the library's status code and other response details.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
