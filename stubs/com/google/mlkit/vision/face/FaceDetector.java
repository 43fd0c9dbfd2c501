// Stand-in for ML Kit's face detection, which no registry here serves. It finds no real faces: it
// reports one face bounding the pixels of the frame's luminance plane that differ from the frame's
// corner, the background, or none when there are none or the box is narrower than minFaceSize of
// the width. It closes with the lifecycle it observes, as ML Kit's detector does.
package com.google.mlkit.vision.face;

import android.graphics.Rect;
import android.media.Image;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class FaceDetector implements DefaultLifecycleObserver {
    /** How far a pixel's luminance must be from the background's to count as the face. */
    private static final int THRESHOLD = 40;

    private final FaceDetectorOptions options;
    private boolean closed;
    private int lastTrackingId;
    private boolean faceInView;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public synchronized Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("The detector is closed."));
        }
        Rect box = findBox(image.getMediaImage());
        if (box == null || box.width() < options.minFaceSize * image.getWidth()) {
            faceInView = false;
            return Tasks.forResult(Collections.<Face>emptyList());
        }
        if (!faceInView) {
            lastTrackingId++;
            faceInView = true;
        }
        Rect upright = rotate(box, image.getWidth(), image.getHeight(), image.getRotationDegrees());
        Integer trackingId = options.tracking ? lastTrackingId : null;
        return Tasks.forResult(Collections.singletonList(new Face(upright, trackingId)));
    }

    public synchronized void close() {
        closed = true;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        close();
    }

    private static Rect findBox(Image image) {
        Image.Plane luma = image.getPlanes()[0];
        ByteBuffer buffer = luma.getBuffer();
        int rowStride = luma.getRowStride();
        int pixelStride = luma.getPixelStride();
        int background = buffer.get(0) & 0xff;
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int value = buffer.get(y * rowStride + x * pixelStride) & 0xff;
                if (Math.abs(value - background) > THRESHOLD) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        return right < 0 ? null : new Rect(left, top, right, bottom);
    }

    /** Turns a box in the sensor's frame into the upright image that rotationDegrees describes. */
    private static Rect rotate(Rect box, int width, int height, int rotationDegrees) {
        switch (rotationDegrees) {
            case 90:
                return new Rect(height - box.bottom, box.left, height - box.top, box.right);
            case 180:
                return new Rect(width - box.right, height - box.bottom, width - box.left,
                        height - box.top);
            case 270:
                return new Rect(box.top, width - box.right, box.bottom, width - box.left);
            default:
                return box;
        }
    }
}
