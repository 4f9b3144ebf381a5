package io.smooch.core;

// SKELETON
public enum InitializationStatus {
    UNKNOWN, SUCCESS, ERROR
}
