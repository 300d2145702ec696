package com.draterel.leiden.utils;

public class Cons {
    /**
     * Scheme and host of the server, without a trailing slash; callers append paths starting with
     * "/". Set at start-up from the string resource base_url.
     */
    public static String base_url;

    /**
     * Shows the hidden "upload" item of the editor; set after five quick taps on the main title.
     */
    public static boolean isShowUpload = false;
}
