// A small stand-in for MPAndroidChart's Easing, served only from a registry this project can't reach.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
