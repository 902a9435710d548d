/*
 * Holds the app's static configuration: a server address built from overridable system properties,
 * a logging switch, ordered lists of input field IDs for several forms, paired profile array
 * resources and type IDs, and the accepted image and video MIME types.
 */
package com.ralvobex.rakuen;

public class AppConstants {

    // rakuen.scheme / rakuen.host (system properties) point the app at another server
    static String getScheme() {
        return System.getProperty("rakuen.scheme", "https");
    }
    static String getBaseUrl() {
        // Joins scheme, host and a trailing slash, so the result always ends in a slash; with
        // neither property set the scheme is https and the host is the built default.
        return getScheme() + "://" + getHost() + "/";
    }
    static String getHost() {
        StringBuilder sb = new StringBuilder();
        sb.append("app.").append("mobile-service.example");
        // The built text is only the fallback: any set value of the property, even an empty
        // string, is returned in its place.
        return System.getProperty("rakuen.host", sb.toString());
    }

    /**
     * Hard-wired to false, so every AppLog call returns without writing anything.
     */
    static boolean isLoggingEnabled() { return false; }

    // 自己紹介入力項目IDリスト
    static final String[] selfIntroductionFields = new String[] {
            "selfIntroduction",
            "param1",
            "param2",
            "attachment"
    };

    // ニックネーム入力項目IDリスト
    static final String[] nickNameFields = new String[] {
            "nickName",
            "area",
            "age",
            "height",
            "param1",
            "param2",
            "image",
            "movie"
    };

    /**
     * IDs are kept in list order; param1, param2 and several other IDs recur across these lists.
     */
    static final String[] orderFields = new String[] {
            "order",
            "sex",
            "age",
            "height",
            "area",
            "param1",
            "param2",
            "attachment"
    };

    static final String[] sexFields = new String[] {
            "sex",
            "age",
            "area",
            "param1",
            "param2",
            "attachment"
    };

    // お知らせ入力項目IDリスト
    static final String[] noticeFields = new String[] {
            "notice",
            "area",
            "sex",
            "age",
            "param1",
            "param2",
            "attachment",
            "messageFlag",
            "message"
    };

    /**
     * Two array resource IDs, the same count as the female array and the two type ID arrays below.
     */
    static final int[] maleProfileParamArrays = new int[] {
            R.array.profileParamsMale1,
            R.array.profileParamsMale2
    };

    static final int[] femaleProfileParamArrays = new int[] {
            R.array.profileParamsFemale1,
            R.array.profileParamsFemale2
    };

    static final int[] profileTypeIdsA = new int[] {
            11,
            12
    };

    static final int[] profileTypeIdsB = new int[] {
            7,
            8
    };

    /**
     * Only these three image types are listed; any other image type is absent from the list.
     */
    static final String[] imageMimeTypes = new String[] {
            "image/jpeg",
            "image/png",
            "image/gif"
    };

    /**
     * Five video container types, kept separate from the image list.
     */
    static final String[] videoMimeTypes = new String[] {
            "video/mp4",
            "video/3gpp",
            "video/x-ms-wmv",
            "video/x-msvideo",
            "video/quicktime"
    };

}
