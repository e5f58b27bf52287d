// Stand-in for the MD360 VR library's BarrelDistortionConfig (not served): the lens settings, kept as given.
package com.asha.vrlib.model;

public class BarrelDistortionConfig {
    public boolean defaultEnabled;
    public float scale = 1f;

    public BarrelDistortionConfig setDefaultEnabled(boolean defaultEnabled) {
        this.defaultEnabled = defaultEnabled;
        return this;
    }

    public BarrelDistortionConfig setScale(float scale) {
        this.scale = scale;
        return this;
    }
}
