// Stand-in for the autoimageslider library (only what this app calls), not the library itself.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

/** Page indicator animations. The stand-in accepts them but draws no indicator. */
public enum IndicatorAnimationType {
    WORM
}
