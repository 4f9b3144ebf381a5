package io.smooch.core;

// SKELETON
public final class Logger {
    public static void i(String tag, String message) {
    }
}
