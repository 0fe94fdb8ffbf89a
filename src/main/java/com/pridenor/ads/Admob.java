package com.pridenor.ads;

/**
 * The "admob" entry: it keeps the parsed settings and handles every call as BaseADS does.
 */
public class Admob extends BaseADS {
}
