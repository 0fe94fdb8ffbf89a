package com.pridenor.ads;

/**
 * Kind of ad a message to Unity is about.
 */
public enum AdType {
    Insert,
    Video,
    Banner
}
