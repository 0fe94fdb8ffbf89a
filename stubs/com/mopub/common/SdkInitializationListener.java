// Stand-in for the MoPub ad service (not on Maven Central): told when the SDK is ready.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
