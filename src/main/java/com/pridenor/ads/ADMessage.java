package com.pridenor.ads;

/**
 * What happened, as the game's Unity side reads it.
 */
public enum ADMessage {
    Ad_Click,
    Ad_Cancel,
    Ad_Played,
    Ad_Error,
    Ad_VideoReward,
    Ad_Loaded,
    InitSDK_Success
}
