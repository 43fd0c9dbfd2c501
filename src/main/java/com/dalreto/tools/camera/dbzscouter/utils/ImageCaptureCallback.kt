package com.dalreto.tools.camera.dbzscouter.utils

import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dalreto.tools.camera.dbzscouter.view.Overlay
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageCaptureCallback(
    private val contextWrapper: ContextWrapper,
    private val lifecycleOwner: LifecycleOwner,
    private val photoFile: File,
    private val overlay: Overlay,
    private val captureSuccessListener: (file: File) -> Unit
) : ImageCapture.OnImageCapturedCallback() {

    companion object {
        private const val TAG = "ImageCaptureCallback"
    }

    /**
     * Saving runs on the owner's lifecycle scope, so it is cancelled when the owner is destroyed,
     * and it runs only while the owner is at least STARTED; otherwise the image is only closed.
     * The work itself runs on the IO dispatcher, and the listener on the main thread.
     */
    override fun onCaptureSuccess(image: ImageProxy) {
        lifecycleOwner.lifecycleScope.launch {
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                try {
                    withContext(Dispatchers.IO) { saveImage(image) }
                } finally {
                    // Closing the image in finally releases it even when saving throws. The listener
                    // is then called with the path whether or not the file was written, unless the
                    // owner was destroyed meanwhile.
                    image.close()
                    if (isActive) captureSuccessListener.invoke(photoFile)
                }
            } else {
                image.close()
            }
        }
    }

    private fun saveImage(image: ImageProxy) {
        val imageBitmap = imageProxyToBitmap(image)
        // The photo is scaled to the overlay's pixel size so overlay coordinates line up with it.
        // The aspect ratio is not kept, so a 4000x3000 frame drawn into a 1080x2340 overlay is
        // stretched.
        val bitmap = Bitmap.createScaledBitmap(imageBitmap, overlay.width, overlay.height, true)

        val canvas = Canvas(bitmap)
        overlay.drawOverlay(canvas)

        writeBitmap(
            file = photoFile,
            bitmap = bitmap,
            format = Bitmap.CompressFormat.JPEG,
            quality = 85
        )

        val uri = "Photo capture succeeded: ${Uri.fromFile(photoFile)}"
        // This is asynchronous with no completion callback. Gallery apps may list the file only
        // after the scan finishes.
        scanMedia(contextWrapper, photoFile)
        Log.d(TAG, uri)
    }

    private fun scanMedia(contextWrapper: ContextWrapper, file: File) {
        MediaScannerConnection.scanFile(
            contextWrapper,
            arrayOf(file.toString()),
            null,
            null
        )
    }

    override fun onError(exception: ImageCaptureException) {
        Log.e(TAG, "Capture error: ${exception.message}", exception)
        super.onError(exception)
    }

    private fun writeBitmap(
        file: File,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int
    ) {
        FileOutputStream(file).use { out ->
            bitmap.compress(format, quality, out)
            out.flush()
        }
    }

    private fun imageProxyToBitmap(image: ImageProxy): Bitmap {
        // Only the first plane is read, because an encoded capture holds all its bytes there.
        // decodeByteArray returns null for bytes it cannot decode.
        val planeProxy = image.planes[0]
        val buffer: ByteBuffer = planeProxy.buffer
        // remaining() sizes the copy from the buffer's current position, and get() advances that
        // position.
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The sensor's image is turned by the capture's rotation so it stands as the screen does.
        val matrix = Matrix().apply { postRotate(image.imageInfo.rotationDegrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
