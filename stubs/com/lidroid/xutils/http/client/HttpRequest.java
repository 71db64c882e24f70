// Small replacement of the outside xUtils 2 library, written from the app's callers: the request method.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only POST, unlike the library's full list of methods.
         */
        POST
    }
}
