// Stand-in for ML Kit's face detection, which no registry here serves: the detector's options.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;

    final float minFaceSize;
    final boolean tracking;

    private FaceDetectorOptions(float minFaceSize, boolean tracking) {
        this.minFaceSize = minFaceSize;
        this.tracking = tracking;
    }

    public static class Builder {
        private float minFaceSize = 0.1f;
        private boolean tracking;

        /** The stand-in has a single way of detecting, so the mode changes nothing. */
        public Builder setPerformanceMode(int mode) {
            return this;
        }

        /** The narrowest face reported, as a share of the image's width. */
        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public Builder enableTracking() {
            this.tracking = true;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(minFaceSize, tracking);
        }
    }
}
