/*
 * Pushes one user profile field to the server as a fire-and-forget POST. The token is read from
 * MyApplication.sp, and without one the method does nothing. Otherwise the key and value are sent
 * to Const.apiUrl along with the user_update method, the token, json format and Const.APIVersion.
 */
package com.belrovo.kflifeclient.utils;

import com.belrovo.kflifeclient.MyApplication;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 用户信息更新UserInfo
 *
 */
public class UserUpdate {

    public static void userInfo(String key,String value) {
        String token = MyApplication.sp.getString(Const.TOKEN, null);
        if (token != null) {
            RequestParams para = new RequestParams();
            para.addBodyParameter("method", "user_update");
            para.addBodyParameter("token", token);
            para.addBodyParameter(key, value);
            para.addBodyParameter("format", "json");
            para.addBodyParameter("v", Const.APIVersion);
            HttpUtils http = new HttpUtils();
            // The request runs asynchronously and the method returns at once; the response body is
            // ignored, and only the failure callback acts, passing a network-check message to
            // utils.t.
            http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                    utils.t("请检查网络");
                }
            });
        }
    }
}
