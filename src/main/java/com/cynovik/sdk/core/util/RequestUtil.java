package com.cynovik.sdk.core.util;

import com.cynovik.sdk.core.LfyMaster;

import okhttp3.MultipartBody;

public class RequestUtil {
    // the parameters every form sent to the server carries
    public static MultipartBody.Builder appendBaseParam(MultipartBody.Builder builder) {
        LfyMaster master = LfyMaster.getInstance();
        return builder.addFormDataPart("user_id", master.getUserId())
                .addFormDataPart("platform", "android")
                .addFormDataPart("locale", master.getDefaultLocale());
    }

    // a path on the server ("/images/g1.png") as an absolute URL; other values as they are
    public static String toUrl(String path) {
        return path != null && path.startsWith("/") ? LfyMaster.getInstance().getServerPath() + path : path;
    }
}
