// Stand-in for the MoPub ad service (not on Maven Central): its log levels.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { DEBUG, INFO, NONE }
}
