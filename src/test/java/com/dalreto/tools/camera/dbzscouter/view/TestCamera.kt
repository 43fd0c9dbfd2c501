/*
 * Gives the scouter tests a camera and its images. install registers a back camera on the
 * CameraManager shadow, with sensor orientation 90, FULL hardware level and three sizes in each of
 * three formats; it must run before a screen binds. frame and jpeg build pixel data into Plane,
 * Frame and Proxy, where Proxy records whether it was closed and which thread read its pixels.
 * analyzerOf and captureCallbackOf reach by reflection through CameraUtil's fields into CameraX
 * internals, so they depend on those exact field and method names.
 */
package com.dalreto.tools.camera.dbzscouter.view

import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import android.util.Size
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.impl.TagBundle
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import javax.imageio.ImageIO

/**
 * The camera device for the tests: a back camera through Robolectric's camera shadows, which
 * CameraX binds to but which gives no frames, and the frames themselves, handed to what the
 * screen bound as CameraX would hand them.
 */
object TestCamera {
    fun install() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = shadowOf(characteristics)
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        // 90 degrees matches frame's default rotation, as a back camera mounted sideways in an
        // upright phone reports.
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadow.set(
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
        )
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(0))
        val streams = StreamConfigurationMapBuilder.newBuilder()
        // The HAL's formats: BLOB (JPEG), IMPLEMENTATION_DEFINED (preview) and YCbCr_420_888.
        for (format in intArrayOf(0x21, 0x22, 0x23)) {
            // Three sizes for each of the three formats make nine stream entries.
            for (size in listOf(Size(320, 240), Size(640, 480), Size(1280, 720))) {
                streams.addOutputSize(format, size)
            }
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build())
        val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
        // The camera is registered under the id "0" in the app's CameraManager.
        shadowOf(manager).addCamera("0", characteristics)
    }

    /** A dark YUV frame with a bright box where the face is, or none. */
    fun frame(width: Int, height: Int, face: Rect?, rotation: Int = 90): ImageProxy {
        // Luma of 16 throughout makes a dark frame; the face box is filled with 200.
        val luma = ByteArray(width * height) { 16 }
        if (face != null) {
            for (y in face.top until face.bottom) {
                // Rows are packed width bytes apart, so for a 64-wide frame the pixel (20, 10)
                // sits at index 10 * 64 + 20 = 660.
                for (x in face.left until face.right) luma[y * width + x] = 200.toByte()
            }
        }
        // Quarter-size chroma at the neutral value 128; a 64x48 frame gets 768 bytes, and one
        // array serves both the U and V planes.
        val chroma = ByteArray(width * height / 4) { 128.toByte() }
        val planes = listOf(Plane(luma, width), Plane(chroma, width / 2), Plane(chroma, width / 2))
        return Proxy(Frame(ImageFormat.YUV_420_888, width, height, planes), rotation)
    }

    /**
     * A JPEG capture of a scene whose left half is red and right half blue, as the sensor took it:
     * [rotation] turns it upright.
     */
    fun jpeg(width: Int, height: Int, rotation: Int = 0): Proxy {
        val scene = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val graphics = scene.createGraphics()
        graphics.color = java.awt.Color.RED
        graphics.fillRect(0, 0, width / 2, height)
        graphics.color = java.awt.Color.BLUE
        // width - width / 2 covers odd widths, so both halves together fill every column.
        graphics.fillRect(width / 2, 0, width - width / 2, height)
        val bytes = ByteArrayOutputStream().also { ImageIO.write(scene, "jpg", it) }.toByteArray()
        // A JPEG has a single plane of compressed bytes, so no row stride applies.
        return Proxy(Frame(ImageFormat.JPEG, width, height, listOf(Plane(bytes, 0))), rotation)
    }

    fun analyzerOf(activity: ScouterActivity): ImageAnalysis.Analyzer {
        // The ImageAnalysis use case is read from CameraUtil's analysisUseCase field.
        val analysis = field(cameraUtil(activity), "analysisUseCase") as ImageAnalysis
        val wrapper = field(analysis, "mImageAnalysisAbstractAnalyzer")!!
        // The analyzer field is declared on the wrapper's superclass, and getDeclaredField only
        // searches the exact class it is given.
        return field(wrapper, "mSubscribedAnalyzer", wrapper.javaClass.superclass)
            as ImageAnalysis.Analyzer
    }

    /** The callback of the picture the screen is waiting for. */
    fun captureCallbackOf(activity: ScouterActivity): ImageCapture.OnImageCapturedCallback {
        val capture = field(cameraUtil(activity), "imageCaptureCase") as ImageCapture
        // getTakePictureManager is not public, so it is opened and invoked by reflection.
        val manager = ImageCapture::class.java.getDeclaredMethod("getTakePictureManager")
            .also { it.isAccessible = true }.invoke(capture)!!
        // mCapturingRequest is the request in flight; the !! throws unless a capture was requested
        // first, which is why tests click Capture and idle before calling this.
        val request = field(field(manager, "mCapturingRequest")!!, "mTakePictureRequest")!!
        // The in-memory callback is what the screen's capture code receives its picture through.
        return Class.forName("androidx.camera.core.imagecapture.TakePictureRequest")
            .getMethod("getInMemoryCallback").invoke(request)
            as ImageCapture.OnImageCapturedCallback
    }

    /**
     * Fails until bindCamera has set cameraUtil.
     */
    private fun cameraUtil(activity: ScouterActivity) = field(activity, "cameraUtil")!!

    /**
     * Looks the field up on owner's runtime class unless another type is given.
     */
    private fun field(owner: Any, name: String, type: Class<*> = owner.javaClass): Any? =
        type.getDeclaredField(name).also { it.isAccessible = true }.get(owner)

    class Plane(private val bytes: ByteArray, private val rowStride: Int) : Image.Plane() {
        override fun getRowStride() = rowStride
        // A pixel stride of 1 means the bytes are tightly packed.
        override fun getPixelStride() = 1
        // A fresh buffer at position 0 over the same bytes is returned on every call, so one
        // reader cannot move another's position.
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    }

    class Frame(
        private val format: Int,
        private val width: Int,
        private val height: Int,
        private val planes: List<Plane>
    ) : Image() {
        override fun getFormat() = format
        override fun getWidth() = width
        override fun getHeight() = height
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = planes.toTypedArray()
        /**
         * Closing is tracked on Proxy, not on the image.
         */
        override fun close() {}
    }

    class Proxy(private val image: Frame, rotation: Int) : ImageProxy {
        /**
         * The info carries the given rotation and an identity transform matrix.
         */
        private val info = ImmutableImageInfo.create(TagBundle.emptyBundle(), 0L, rotation, Matrix(), 0)
        /**
         * The crop starts out as the whole image.
         */
        private var crop = Rect(0, 0, image.width, image.height)
        /**
         * Set by close; the capture tests check that the screen closed the image.
         */
        var closed = false
            private set
        /** The thread that read the pixels. */
        var readOn: Thread? = null
            private set

        override fun close() {
            closed = true
        }
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) {
            // A null rect keeps the current crop.
            crop = rect ?: crop
        }
        override fun getFormat() = image.format
        override fun getHeight() = image.height
        override fun getWidth() = image.width
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = image.planes.also {
            // Records the thread when the pixels are handed out, before each plane is wrapped.
            readOn = Thread.currentThread()
        }.map { plane ->
            object : ImageProxy.PlaneProxy {
                override fun getRowStride() = plane.rowStride
                override fun getPixelStride() = plane.pixelStride
                override fun getBuffer(): ByteBuffer = plane.buffer
            }
        }.toTypedArray()
        override fun getImageInfo(): ImageInfo = info
        override fun getImage(): Image = image
    }
}
