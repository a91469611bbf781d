package com.dorvonor.numberportable.util;

public class RequestUtil {

    /**
     * Process-wide mutable counter that starts again from zero whenever the process restarts.
     */
    public static int requestCount = 0;

}
