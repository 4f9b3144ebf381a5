/*
 * Stand-in for InitializationStatus of the Smooch SDK (no registry here serves it): where the
 * SDK's initialization stands.
 */
package io.smooch.core;

public enum InitializationStatus {
    UNKNOWN, SUCCESS, ERROR
}
