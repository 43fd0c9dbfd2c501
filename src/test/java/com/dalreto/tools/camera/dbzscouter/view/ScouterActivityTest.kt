/*
 * Drives ScouterActivity under Robolectric with the camera from TestCamera: frames go straight
 * into the analyzer the screen bound, and captures finish by calling the screen's pending
 * callback. Gauge statuses are recorded from the PowerRepository singleton, whose gaugeStatus the
 * screen's gauge drives, so tests clear the list just before the step they check. State that
 * outlives a test is handled by hand: Utils' ctr is reset on each start, BgmHandler's static
 * player is read by reflection, and ML Kit is started once through its provider. Every started
 * controller is torn down after the test, keeping one test's screens out of the next.
 */
package com.dalreto.tools.camera.dbzscouter.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import com.dalreto.tools.camera.dbzscouter.R
import com.dalreto.tools.camera.dbzscouter.audio.BgmHandler
import com.dalreto.tools.camera.dbzscouter.model.GaugeStatus
import com.dalreto.tools.camera.dbzscouter.model.PowerData
import com.dalreto.tools.camera.dbzscouter.repository.PowerRepository
import com.dalreto.tools.camera.dbzscouter.utils.Utils
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.awt.Color
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ScouterActivityTest {
    /**
     * Each started screen is kept here so tearDown can pause, stop and destroy it; a test that
     * destroys its own screen removes it first.
     */
    private val controllers = mutableListOf<ActivityController<ScouterActivity>>()
    private val statuses = mutableListOf<GaugeStatus>()
    private val repository = PowerRepository.getInstance(PowerData.getInstance().powerDao)
    private val gaugeStatus = repository.gaugeStatus
    /**
     * Held in a field so tearDown can pass the very same observer to removeObserver.
     */
    private val recordStatus = { status: GaugeStatus -> statuses += status }

    /** A face box in the 64x48 frames, wider than 15% of the frame. */
    private val faceBox = Rect(20, 10, 40, 30)

    @Before
    fun setUp() {
        // Every player reports a 60,000 ms clip with no preparation delay, so the shadowed
        // MediaPlayers can be created and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Registers the back camera again for each test, before any screen binds CameraX to it.
        TestCamera.install()
        // Android creates the manifest's providers once, as the process starts; Robolectric only
        // on first use. ML Kit's provider starts ML Kit.
        if (!mlKitStarted) {
            // Acquiring a client makes Robolectric create the provider; the client is closed right
            // away, and ?. covers an authority that is not found.
            RuntimeEnvironment.getApplication().contentResolver
                .acquireContentProviderClient("com.dalreto.tools.camera.dbzscouter.mlkitinitprovider")
                ?.close()
            mlKitStarted = true
        }
        // observeForever has no lifecycle, so it records even when no screen is started; because
        // the repository is shared, it must be removed in tearDown.
        gaugeStatus.observeForever(recordStatus)
    }

    @After
    fun tearDown() {
        gaugeStatus.removeObserver(recordStatus)
        controllers.forEach { it.pause().stop().destroy() }
    }

    /** Starts the screen as a new run of the app does. */
    private fun start(): ScouterActivity {
        // Utils keeps ctr in a static field that lives across tests, so it is set back to 0 as in
        // a fresh process.
        Utils::class.java.getDeclaredField("ctr").also { it.isAccessible = true }.set(null, 0)
        val controller = Robolectric.buildActivity(ScouterActivity::class.java).setup()
        controllers += controller
        // Runs what startup posted to the main looper, such as the camera provider's delivery and
        // the privacy dialog.
        idle()
        return controller.get()
    }

    /**
     * Advances the looper's clock by duration and runs every task due by then; Duration.ZERO runs
     * only what is due now.
     */
    private fun idle(duration: Duration = Duration.ZERO) =
        shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Runs the main looper until [done], while work on other threads goes on. */
    private fun idleUntil(done: () -> Boolean) {
        // A 10 s wall-clock limit; the loop ends either way, and the assertions after it decide
        // the result.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // The sleep gives other threads time to work, and idle runs whatever they posted to
            // the main looper.
            Thread.sleep(10)
            idle()
        }
    }

    private fun startWithoutPrivacy(): ScouterActivity =
        start().also { ShadowDialog.getLatestDialog()?.dismiss() }

    private fun overlayOf(activity: ScouterActivity): Overlay {
        // The overlay is found as a child of viewFinder's parent; single fails unless there is
        // exactly one.
        val root = activity.findViewById<View>(R.id.viewFinder).parent as ViewGroup
        return (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<Overlay>()
            .single()
    }

    /** Hands a frame to the screen's analyzer, then draws the overlay as the screen does. */
    private fun showFrame(activity: ScouterActivity, face: Rect?) {
        // A 64x48 frame with the default rotation of 90.
        TestCamera.analyzerOf(activity).analyze(TestCamera.frame(64, 48, face))
        idle()
        val overlay = overlayOf(activity)
        // The bitmap takes the overlay's own size; createBitmap throws if the overlay has not been
        // laid out and its width or height is 0.
        overlay.draw(Canvas(Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Null until some music has been played through the handler.
     */
    private fun bgm(): MediaPlayer? =
        BgmHandler::class.java.getDeclaredField("bgm").also { it.isAccessible = true }
            .get(null) as MediaPlayer?

    @Test
    fun privacyNoticeShowsThePolicyAndStaysAwayOnceTicked() {
        start()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The policy reaches the WebView through loadDataWithBaseURL; the test checks that it
        // mentions the camera and contains no <p> tag.
        val policy = shadowOf(dialog.findViewById<WebView>(R.id.txtPolicy)).lastLoadDataWithBaseURL
        assertTrue(policy.data.contains("camera"))
        assertFalse(policy.data.contains("<p>"))

        dialog.findViewById<CheckBox>(R.id.chkShow).performClick()
        dialog.findViewById<Button>(R.id.btnOk).performClick()
        assertFalse(dialog.isShowing)

        // Clears the recorded dialogs so a dialog from the first start cannot count for the
        // second.
        ShadowDialog.reset()
        start()
        // Ticking the box is remembered beyond the first screen, so a new start shows no notice.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun bannerIsAddedToTheScreen() {
        val activity = startWithoutPrivacy()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The banner sits directly in the window's content view, beside the inflated layout rather
        // than inside it.
        val banner = (0 until content.childCount).map { content.getChildAt(it) }
            .filterIsInstance<AdView>().single()
        assertEquals("ca-app-pub-0000000000000000/0000000000", banner.adUnitId)
    }

    @Test
    fun aFrameWithAFaceIsMarkedAndGivesAPowerLimit() {
        val activity = startWithoutPrivacy()
        val overlay = overlayOf(activity)

        showFrame(activity, faceBox)
        assertTrue(overlay.hasFace)
        assertTrue(overlay.powerLimit > 0)
        assertTrue(activity.findViewById<View>(R.id.btnGauge).isEnabled)

        showFrame(activity, null)
        assertFalse(overlay.hasFace)
        assertFalse(activity.findViewById<View>(R.id.btnGauge).isEnabled)
    }

    @Test
    fun gaugeCountsToTheLimitWithMusicAndStops() {
        val activity = startWithoutPrivacy()
        val overlay = overlayOf(activity)
        val anim = activity.findViewById<ImageView>(R.id.imgGauge).drawable
            as AnimationDrawable
        showFrame(activity, faceBox)
        val limit = overlay.powerLimit
        statuses.clear()

        activity.findViewById<View>(R.id.btnGauge).performClick()
        // 30 ms is enough for the START status to have been handled.
        idle(Duration.ofMillis(30))
        assertTrue(overlay.gauging)
        assertTrue(bgm()!!.isPlaying)
        assertTrue(anim.isRunning)
        // Pausing and resuming the screen checks that onPause pauses the music and onResume brings
        // it back while the gauge counts.
        controllers.last().pause()
        assertFalse(bgm()!!.isPlaying)
        controllers.last().resume()
        assertTrue(bgm()!!.isPlaying)

        // Allows 5 ms per unit of the limit; a limit of 400, for example, gets 2000 ms to reach
        // SUCCESS and STOP.
        idle(Duration.ofMillis(limit * 5L))
        assertEquals(listOf(GaugeStatus.START, GaugeStatus.SUCCESS, GaugeStatus.STOP), statuses)
        assertFalse(overlay.gauging)
        assertFalse(bgm()!!.isPlaying)
        assertFalse(anim.isRunning)
        // The repository is expected to hold one more than the limit once the gauge ends.
        assertEquals(limit + 1, repository.powerLevel())
    }

    @Test
    fun losingOrChangingTheFaceStopsAndResetsTheGauge() {
        val activity = startWithoutPrivacy()
        // The first round loses the face; the second shows a different box after a frame with
        // none.
        for (nextFace in listOf(null, Rect(24, 12, 44, 32))) {
            showFrame(activity, faceBox)
            statuses.clear()
            activity.findViewById<View>(R.id.btnGauge).performClick()
            // 300 ms lets the count get going before the face changes.
            idle(Duration.ofMillis(300))
            showFrame(activity, null)
            // A face seen again after a frame without one is a new face, before the gauge looks.
            if (nextFace != null) showFrame(activity, nextFace)
            idle(Duration.ofMillis(30))

            assertEquals(listOf(GaugeStatus.START, GaugeStatus.STOP), statuses)
            assertFalse(overlayOf(activity).gauging)
            // An interrupted gauge leaves the repository's level at 0.
            assertEquals(0, repository.powerLevel())
        }
    }

    @Test
    fun gaugeWithoutAFaceStartsNothing() {
        val activity = startWithoutPrivacy()
        statuses.clear()

        // performClick calls the listener even when the button is disabled, so this checks that
        // startGauge itself refuses.
        activity.findViewById<View>(R.id.btnGauge).performClick()
        idle(Duration.ofMillis(300))

        assertTrue(statuses.isEmpty())
        assertFalse(overlayOf(activity).gauging)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun captureSavesTheUprightSceneAtTheOverlaySizeAndOpensThePreview() {
        val activity = startWithoutPrivacy()
        val overlay = overlayOf(activity)
        showFrame(activity, faceBox)
        activity.findViewById<View>(R.id.btnGauge).performClick()
        // Lets the gauge reach SUCCESS, so the photo carries the limit as its power level.
        idle(Duration.ofMillis(overlay.powerLimit * 5L))

        activity.findViewById<View>(R.id.btnCapture).performClick()
        idle()
        // The loading dialog is showing while the capture is pending.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // A landscape sensor image of a phone held upright.
        val capture = TestCamera.jpeg(640, 480, rotation = 90)
        // Finishes the capture the screen asked for, as CameraX would.
        TestCamera.captureCallbackOf(activity).onCaptureSuccess(capture)
        // Saving happens on another thread; the loop runs the main looper until the dialog is
        // gone.
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }

        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The pixels were read off the main thread.
        assertNotEquals(Looper.getMainLooper().thread, capture.readOn)
        assertTrue(capture.closed)
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, preview.component?.className)
        assertEquals(overlay.powerLimit, preview.getIntExtra("powerLevel", -1))
        val photo = File(preview.getStringExtra("imagePath")!!)
        assertEquals(Utils.getOutputDirectory(activity), photo.parentFile)
        val saved = ImageIO.read(photo)
        // The saved photo has the overlay's size, not the sensor's 640x480.
        assertEquals(overlay.width, saved.width)
        assertEquals(overlay.height, saved.height)
        // Turned upright, the sensor's left half (red) is the photo's top, its right half below.
        val topRight = Color(saved.getRGB(saved.width * 7 / 8, saved.height / 8))
        val bottomLeft = Color(saved.getRGB(saved.width / 8, saved.height * 7 / 8))
        assertTrue(topRight.red > topRight.blue)
        assertTrue(bottomLeft.blue > bottomLeft.red)
    }

    @Test
    fun aCaptureThatEndsWhileTheScreenIsStoppedReleasesTheImage() {
        val activity = startWithoutPrivacy()
        activity.findViewById<View>(R.id.btnCapture).performClick()
        idle()
        val callback = TestCamera.captureCallbackOf(activity)
        // Removed from the list, since this test takes the screen down itself and tearDown must
        // not do it again.
        val controller = controllers.removeAt(controllers.lastIndex)
        controller.pause().stop()

        // The capture completes after the screen has stopped, and the image must still be closed.
        val capture = TestCamera.jpeg(640, 480)
        callback.onCaptureSuccess(capture)
        idle()
        controller.destroy()

        assertTrue(capture.closed)
    }

    @Test
    fun rateOpensTheStorePage() {
        val activity = startWithoutPrivacy()
        activity.findViewById<View>(R.id.btnRate).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The rate dialog's positive button is what opens the store.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(
            Uri.parse("https://play.google.com/store/apps/details?id=com.dalreto.tools.camera.dbzscouter"),
            intent.data
        )
    }

    companion object {
        /**
         * Kept in the companion so ML Kit's provider is started only by the first test that runs.
         */
        private var mlKitStarted = false
    }
}
