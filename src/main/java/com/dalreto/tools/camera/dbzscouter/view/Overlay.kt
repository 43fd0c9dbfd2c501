/*
 * Draws a view over the camera preview with a green tint, marker triangles under the tracked face
 * and a "FIGHT" power number above it. Callers push in state: the orientation, the preview size,
 * the face, a power value and the blinking and gauging flags. setFace triggers a redraw. Each draw
 * maps the face bounding box from preview coordinates to view coordinates, using scale factors
 * recomputed from the view size. setOrientation must come before setPrevSurfaceSize, because the
 * width and height swap depends on it. Until the preview size is set, both preview sizes are 0 and
 * the float scale factors come out infinite or NaN.
 */
package com.dalreto.tools.camera.dbzscouter.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Size
import android.view.View
import com.dalreto.tools.camera.dbzscouter.R
import com.google.mlkit.vision.face.Face

class Overlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    //Drawing Parameters
    private var bmpLeftTriangle: Bitmap? = null
    /**
     * These bitmaps are loaded in onSizeChanged; drawTriangles force-unwraps them, so drawing
     * relies on a size change having happened first.
     */
    private var bmpRightTriangle: Bitmap? = null
    private var bmpCenterTriangle: Bitmap? = null

    /**
     * This is a multiplier for text sizes and pixel offsets. For example, density 2.0 gives 2.5,
     * so the power text is 75 px.
     */
    private val scale: Float = context.resources.displayMetrics.density + 0.5f
    private val powerPaint: Paint = Paint(
        Paint.ANTI_ALIAS_FLAG
    )
    private val fightPaint: Paint = Paint(
        Paint.ANTI_ALIAS_FLAG
    )

    private var widthScaleFactor = 1.0f
    private var heightScaleFactor = 1.0f

    private var previewWidth = 0
    private var previewHeight = 0

    /**
     * A value of 0 or below means no reading yet; in that state drawOverlay keeps recomputing
     * powerLimit.
     */
    private var powerLevel = 0

    private var blinking = false

    /**
     * Marked volatile because setFace can be called from a thread other than the one running
     * onDraw.
     */
    @Volatile
    private var face: Face? = null

    /**
     * This is the target power, derived from the face position in drawOverlay and read by outside
     * code.
     */
    var powerLimit = 0
        private set

    /**
     * setFace keeps this in step with face, but the public setter can change it on its own.
     */
    var hasFace = false

    var gauging = false

    private var orientation = Configuration.ORIENTATION_LANDSCAPE

    init {
        powerPaint.color = Color.YELLOW
        powerPaint.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        powerPaint.isFakeBoldText = true
        powerPaint.textSize = 30 * scale

        fightPaint.color = Color.YELLOW
        fightPaint.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        fightPaint.isFakeBoldText = true
        fightPaint.textSize = 20 * scale

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(suggestedMinimumHeight, heightMeasureSpec)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.bmpLeftTriangle = BitmapFactory.decodeResource(resources, R.drawable.triangle_left)
        this.bmpCenterTriangle = BitmapFactory.decodeResource(resources, R.drawable.triangle_center)
        this.bmpRightTriangle = BitmapFactory.decodeResource(resources, R.drawable.triange_right)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawOverlay(canvas)
    }

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    /**
     * Landscape keeps the size as given; any other orientation swaps it. For example, a 640x480
     * preview in portrait becomes 480 wide and 640 high.
     */
    fun setPrevSurfaceSize(size: Size) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            previewWidth = size.width
            previewHeight = size.height
        } else {
            previewWidth = size.height
            previewHeight = size.width
        }
    }

    /**
     * Each call flips the flag. While gauging, triangles appear only on draws where it is true.
     */
    fun blink() {
        blinking = !blinking
    }

    fun stopBlink() {
        blinking = false
    }

    fun setPowerLevel(value: Int) {
        powerLevel = value
    }

    fun setFace(face: Face?) {
        this.face = face
        this.hasFace = face != null
        // postInvalidate can be called from any thread.
        postInvalidate()
    }

    /**
     * The getter force-unwraps face, so reading it while no face is set throws.
     */
    val faceID: Int?
        get() = face!!.trackingId

    private fun translateX(x: Float): Float {
        return x * widthScaleFactor
    }

    private fun translateY(y: Float): Float {
        return y * heightScaleFactor
    }

    fun drawOverlay(canvas: Canvas) {
        // For example, a 1080 px wide view over a 480 px wide preview gives a scale of 2.25.
        widthScaleFactor = width.toFloat() / previewWidth.toFloat()
        heightScaleFactor = height.toFloat() / previewHeight.toFloat()
        //Light green tint
        canvas.drawARGB(35, 0, 255, 0)
        powerPaint.setShadowLayer(5.0f, 0.0f, 0.0f, Color.BLACK)
        fightPaint.setShadowLayer(5.0f, 0.0f, 0.0f, Color.BLACK)
        // The face is read once: the analyzer may replace it while this draws.
        val face = this.face
        if (face != null) {
            // When not gauging, the number appears only when powerLevel exactly equals powerLimit.
            if (!gauging) {
                drawTriangles(face, canvas)
                //No reading yet, compute the target power from the face
                if (powerLevel <= 0) {
                    powerLimit = computeFakePower(face)
                }
                //Show the power once it reaches the target
                if (powerLevel == powerLimit) {
                    drawPowerLevel(powerLevel, face, canvas)
                }
            } else {
                if (blinking) {
                    drawTriangles(face, canvas)
                }
                //Draw the power while gauging
                if (powerLevel > 0) drawPowerLevel(powerLevel, face, canvas)
            }
        }
    }

    private fun drawPowerLevel(power: Int, f: Face, canvas: Canvas) {
        val rect = f.boundingBox
        val x = translateX(rect.exactCenterX())
        val y = translateY(
            rect.top.toFloat())
        // The "FIGHT" label sits 25*scale px above the face top, and the number is drawn on the
        // top edge itself.
        canvas.drawText("FIGHT", x - (30 * scale), y - (25 * scale), fightPaint)
        canvas.drawText(power.toString(), x - (36 * scale), y, powerPaint)
    }

    private fun drawTriangles(f: Face, canvas: Canvas) {
        val rect = f.boundingBox
        //Triangles below the face
        val corrx = translateX(rect.exactCenterX() - (6 * scale))
        val sideOffset = 100f
        val y = translateY(rect.bottom.toFloat())
        canvas.drawBitmap(bmpLeftTriangle!!, corrx - (sideOffset * scale), y, null)
        canvas.drawBitmap(bmpCenterTriangle!!, corrx, y, null)
        canvas.drawBitmap(bmpRightTriangle!!, corrx + (sideOffset * scale), y, null)
    }

    /**
     * Sums the mapped top twice plus the mapped left and right, then doubles the total. For
     * example, top 100, left 50, right 150 at scale 1 gives (100+50+150+100)*2 = 800. Because the
     * values are in view coordinates, the result also depends on the view size.
     */
    private fun computeFakePower(f: Face): Int {
        val rect = f.boundingBox
        return ((translateY(rect.top.toFloat()) + translateX(rect.left.toFloat()) +
                translateX(rect.right.toFloat()) + translateY(rect.top.toFloat())) * 2).toInt()
    }
}
