// Stand-in for the autoimageslider library (only what this app calls), not the library itself.
package com.smarteist.autoimageslider;

/** Page transform animations. The stand-in accepts them but draws pages without a transform. */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
