// Stand-in for the MoPub ad service (not on Maven Central): why a load failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
