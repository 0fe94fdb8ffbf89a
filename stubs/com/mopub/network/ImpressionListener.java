// Stand-in for the MoPub ad service (not on Maven Central): told of every ad impression.
package com.mopub.network;

public interface ImpressionListener {
    void onImpression(String adUnitId, ImpressionData impressionData);
}
