// Stand-in for the MoPub ad service (not on Maven Central): the data of one ad impression.
package com.mopub.network;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject json;

    public ImpressionData(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJsonRepresentation() {
        return json;
    }
}
