/*
 * Manages CameraX use cases for one lifecycle owner. It binds preview, image analysis and image
 * capture separately, and each bind replaces any earlier use case of the same kind.
 * setCameraSelector must run before any bind call, because the bind methods assert the selector is
 * non-null. The orientation listener writes the display rotation into the analysis and capture use
 * cases, so both must be bound before it is enabled. Analysis frames and capture callbacks run on
 * one background thread, which shutdownExecutor ends.
 */
package com.dalreto.tools.camera.dbzscouter.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.view.OrientationEventListener
import android.view.Surface
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import com.dalreto.tools.camera.dbzscouter.view.Overlay
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors

class CameraUtil(
    context: Context,
    private val lifecycleOwner: LifecycleOwner,
    // CameraX のシングルトン的な Object
    private val cameraProvider: ProcessCameraProvider?
) {

    /**
     * Use cases are kept so that each rebind can first unbind the previous one.
     */
    private var previewUseCase: Preview? = null

    private var analysisUseCase: ImageAnalysis? = null

    private var imageCaptureCase: ImageCapture? = null

    private var cameraSelector: CameraSelector? = null

    // 別スレッドで画像解析する必要があるため
    private val cameraExecutor = Executors.newSingleThreadExecutor()

    // 画像解析や画像保存時のカメラの向きに使う属性
    // 画面回転検知を CameraX に教える
    val orientationEventListener by lazy {
        // Example: orientation 100 falls in 45 until 135 and gives ROTATION_270, while 350 falls
        // to else and gives ROTATION_0.
        object : OrientationEventListener(context) {
            override fun onOrientationChanged(orientation: Int) {
                // The listener reports ORIENTATION_UNKNOWN when the device lies flat; the last
                // rotation is then kept.
                if (orientation == ORIENTATION_UNKNOWN) return

                // 画面の回転検知の度に UseCase に 90 度刻みの回転情報を更新します
                val rotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    // 0..45 or 315..360
                    else -> Surface.ROTATION_0
                }
                // Both use cases are dereferenced with !!, so the listener throws if it fires
                // before bindAnalysisUseCase and bindImageCaptureCase have run.
                analysisUseCase!!.targetRotation = rotation
                imageCaptureCase!!.targetRotation = rotation
            }
        }
    }

    fun setCameraSelector(cameraSelector: CameraSelector) {
        this.cameraSelector = cameraSelector
    }

    fun bindPreviewUseCase(previewView: PreviewView) {
        // With no provider, binding silently does nothing.
        if (cameraProvider == null) return

        // Unbinding first ensures only one preview use case is bound at a time.
        if (previewUseCase != null) cameraProvider.unbind(previewUseCase)

        previewUseCase = Preview.Builder().build()

        // The surface must be attached so that frames reach the view once the use case is bound.
        previewUseCase!!.setSurfaceProvider(previewView.surfaceProvider)

        // The camera opens and closes with lifecycleOwner's state.
        cameraProvider.bindToLifecycle(
            lifecycleOwner,
            cameraSelector!!,
            previewUseCase
        )
    }

    fun bindAnalysisUseCase(faceAnalyzer: FaceAnalyzer) {
        if (cameraProvider == null) return

        if (analysisUseCase != null) cameraProvider.unbind(analysisUseCase)

        analysisUseCase = ImageAnalysis.Builder().build()

        // The single-thread executor hands frames to the analyzer one at a time, off the main
        // thread.
        analysisUseCase?.setAnalyzer(cameraExecutor, faceAnalyzer)

        cameraProvider.bindToLifecycle(
            lifecycleOwner,
            cameraSelector!!,
            analysisUseCase
        )
    }

    fun bindImageCaptureCase() {
        if (cameraProvider == null) return

        if (imageCaptureCase != null) cameraProvider.unbind(imageCaptureCase)

        imageCaptureCase = ImageCapture.Builder().build()

        cameraProvider.bindToLifecycle(
            lifecycleOwner,
            cameraSelector!!,
            imageCaptureCase
        )
    }

    @SuppressLint("UnsafeOptInUsageError")
    fun takePhoto(
        contextWrapper: ContextWrapper,
        outputDirectory: File,
        overlay: Overlay,
        captureSuccessListener: (File) -> Unit
    ) {
        // Without a bound capture use case, no photo is taken.
        imageCaptureCase ?: return

        // The name is the current time, down to milliseconds, followed by .jpg. Locale.US keeps
        // the digits ASCII on any device locale.
        val photoFile = File(
            outputDirectory,
            SimpleDateFormat(FILENAME_FORMAT, Locale.US).format(System.currentTimeMillis()) + ".jpg"
        )

        // The callback runs on cameraExecutor and receives the target file, the overlay and the
        // success listener.
        imageCaptureCase!!.takePicture(
            cameraExecutor,
            ImageCaptureCallback(
                contextWrapper,
                lifecycleOwner,
                photoFile,
                overlay,
                captureSuccessListener
            )
        )
    }

    fun shutdownExecutor() {
        // After shutdown the executor rejects new tasks.
        cameraExecutor.shutdown()
    }

    companion object {
        private const val TAG = "CameraUtil"
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"
    }
}
