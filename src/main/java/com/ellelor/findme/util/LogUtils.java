/*
 * Logging entry points with empty bodies, so calls to them produce no output.
 */
package com.ellelor.findme.util;

public class LogUtils {

    public static void logInfo(String s) {
    }

    public static void logWarning(String s) {
    }
}
