/*
 * Receives camera frames, reports each frame's size to the overlay and runs ML Kit face detection
 * on it. The first detected face, or null when none is found, goes to both the caller's listener
 * and the overlay. Each frame is closed when detection finishes, whether it succeeds or fails, so
 * the next frame can be delivered. The detector observes the given lifecycle, so it is closed
 * together with that lifecycle.
 */
package com.dalreto.tools.camera.dbzscouter.utils

import android.media.Image
import android.util.Log
import android.util.Size
import androidx.annotation.OptIn
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.lifecycle.Lifecycle
import com.dalreto.tools.camera.dbzscouter.view.Overlay
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions

class FaceAnalyzer(
    lifecycle: Lifecycle,
    private val overlay: Overlay,
    faceListener: (Face?) -> Unit
) : ImageAnalysis.Analyzer {

    // ML Kit で使う画像分析 Options を設定する
    private val options =
        FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setMinFaceSize(0.15f)
            .enableTracking()
            .build()

    /**
     * The fast mode trades accuracy for speed. The 0.15 minimum skips faces narrower than that
     * fraction of the image width, and tracking assigns IDs to faces across frames.
     */
    private val detector = FaceDetection.getClient(options)

    /**
     * 画像のかお検知
     */
    override fun analyze(imageProxy: ImageProxy) {
        // 解析画像のサイズを Overlay に渡す
        overlay.setPrevSurfaceSize(Size(imageProxy.width, imageProxy.height))
        // detectFaces takes ownership of the proxy and closes it.
        detectFaces(imageProxy)
    }

    @OptIn(ExperimentalGetImage::class)
    private fun detectFaces(imageProxy: ImageProxy) {
        // This throws if the proxy has no backing media image.
        val image: Image = imageProxy.image!!
        // Passing rotationDegrees lets ML Kit read the frame upright.
        val inputImage = InputImage.fromMediaImage(
            image, imageProxy.imageInfo.rotationDegrees
        )
        // The complete listener fires after success or failure, so every proxy is closed;
        // ImageAnalysis delivers no further frames while one is still open.
        detector.process(inputImage).addOnSuccessListener(successListener)
            .addOnFailureListener(failureListener)
            .addOnCompleteListener { imageProxy.close() }
    }

    /**
     * Task listeners registered without an executor run on the main thread, so faceListener and
     * the overlay are updated there.
     */
    private val successListener = OnSuccessListener<List<Face>> {
        // 1 人目の顔だけを使う
        if (it.isNotEmpty()) {
            faceListener(it[0])
            overlay.setFace(it[0])
        } else {
            // An empty result clears the face in both places.
            faceListener(null)
            overlay.setFace(null)
        }
    }

    /**
     * Failures are only logged, so the listener and the overlay keep the previous face.
     */
    private val failureListener = OnFailureListener { e: Exception ->
        Log.e("FaceAnalyzer", "Face analysis failure.", e)
    }

    init {
        // The ML Kit detector is a lifecycle observer and closes itself when the lifecycle is
        // destroyed.
        lifecycle.addObserver(detector)
    }
}
