// Stand-in for ML Kit's face detection, which no registry here serves: a face as the app reads it.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import androidx.annotation.Nullable;

public class Face {
    private final Rect boundingBox;
    @Nullable private final Integer trackingId;

    Face(Rect boundingBox, @Nullable Integer trackingId) {
        this.boundingBox = boundingBox;
        this.trackingId = trackingId;
    }

    /** The face's box in the upright image's pixels. */
    public Rect getBoundingBox() {
        return boundingBox;
    }

    /** Stays the same while the face stays in view; null unless tracking is enabled. */
    @Nullable
    public Integer getTrackingId() {
        return trackingId;
    }
}
