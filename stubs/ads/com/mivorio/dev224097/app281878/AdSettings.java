package com.mivorio.dev224097.app281878;

/**
 * Stand-in for the ad service's settings: the kinds of placement.
 */
public final class AdSettings {

    private AdSettings() {
    }

    public enum AdConfig {
        CONTENT
    }
}
