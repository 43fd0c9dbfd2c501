/*
 * Runs the scouter camera screen: CameraX's back camera feeds a preview, a face analyzer and image
 * capture, an Overlay sits over the preview, and a power gauge is driven through PowerViewModel.
 * Button clicks go into the view model or CameraUtil. The view model's gaugeStatus LiveData comes
 * back into onGaugeStatus, which plays the gauge music through BgmHandler, runs the gauge
 * animation and records powerLevel. takePhoto saves a picture through CameraUtil with the overlay
 * and hands the file's path and powerLevel to PreviewActivity. cameraUtil stays null until the
 * camera provider arrives, so capture and teardown allow for that.
 */
package com.dalreto.tools.camera.dbzscouter.view

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.ViewModelProvider
import com.dalreto.tools.camera.dbzscouter.AdsConstants
import com.dalreto.tools.camera.dbzscouter.BuildConfig
import com.dalreto.tools.camera.dbzscouter.R
import com.dalreto.tools.camera.dbzscouter.audio.BgmHandler
import com.dalreto.tools.camera.dbzscouter.databinding.ScouterBinding
import com.dalreto.tools.camera.dbzscouter.model.GaugeStatus
import com.dalreto.tools.camera.dbzscouter.utils.CameraUtil
import com.dalreto.tools.camera.dbzscouter.utils.FaceAnalyzer
import com.dalreto.tools.camera.dbzscouter.utils.LoadingDialog
import com.dalreto.tools.camera.dbzscouter.utils.Utils
import com.dalreto.tools.camera.dbzscouter.viewmodel.CameraXViewModel
import com.dalreto.tools.camera.dbzscouter.viewmodel.CameraXViewModelFactory
import com.dalreto.tools.camera.dbzscouter.viewmodel.PowerViewModel
import com.dalreto.tools.camera.dbzscouter.viewmodel.PowerViewModelFactory

class ScouterActivity : AppCompatActivity() {

    private lateinit var binding: ScouterBinding
    private lateinit var overlay: Overlay
    private lateinit var powerViewModel: PowerViewModel
    /**
     * Null until the camera provider LiveData first delivers; takePhoto and onDestroy skip their
     * camera work while it is.
     */
    private var cameraUtil: CameraUtil? = null
    /**
     * The handler, not this activity, holds the playing music; play, pause, resume and release all
     * go through it.
     */
    private val bgmHandler = BgmHandler.getInstance()
    private lateinit var sfxClick: MediaPlayer
    private lateinit var sfxGaugeEnd: MediaPlayer
    /**
     * Lazy, so the gauge music player is only created on the first START status; it is handed to
     * bgmHandler and not released by this class.
     */
    private val bgmGauge by lazy { MediaPlayer.create(this, R.raw.bgm_gauge) }

    /**
     * The reading drawn on the photo: the face's power limit once the gauge has reached it.
     */
    private var powerLevel = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Has to run before setContentView below, since a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // API 30 and up hide the system bars through Utils.hideSystemUIBars; older versions fall
        // back to the window's fullscreen flag.
        if (Build.VERSION.SDK_INT >= 30) {
            Utils.hideSystemUIBars(this)
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        binding = ScouterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The overlay lies right over the preview, under the buttons.
        overlay = Overlay(this)
        // Gives the overlay the orientation the screen had when it was created, as a Configuration
        // constant such as ORIENTATION_PORTRAIT.
        overlay.setOrientation(resources.configuration.orientation)
        // The index after viewFinder puts the overlay right behind it in the child order.
        // indexOfChild returns -1 when viewFinder is not a child of the root, which would make the
        // index 0 and put the overlay under every other child.
        binding.root.addView(
            overlay, binding.root.indexOfChild(binding.viewFinder) + 1,
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        // Both sound players are created once per screen and released in onDestroy.
        sfxClick = MediaPlayer.create(this, R.raw.sfx_click)
        sfxGaugeEnd = MediaPlayer.create(this, R.raw.sfx_gauge_end)

        // The factory passes the overlay into PowerViewModel, so the gauge and the face analyzer
        // work on the same Overlay instance.
        powerViewModel = ViewModelProvider(this, PowerViewModelFactory(overlay))
            .get(PowerViewModel::class.java)
        // LiveData delivers only while this screen is at least started, so a status set while it
        // is in the background arrives as the latest value on return.
        powerViewModel.gaugeStatus.observe(this) { onGaugeStatus(it) }

        // Every value the camera provider LiveData delivers runs bindCamera, which builds a new
        // cameraUtil.
        ViewModelProvider(this, CameraXViewModelFactory(application))
            .get(CameraXViewModel::class.java)
            .processCameraProvider.observe(this) { bindCamera(it) }

        binding.btnGauge.setOnClickListener {
            sfxClick.start()
            // startGauge itself decides whether a gauge runs; disabling the button is not the only
            // guard.
            powerViewModel.startGauge()
        }
        binding.btnCapture.setOnClickListener {
            sfxClick.start()
            takePhoto()
        }
        binding.btnRate.setOnClickListener {
            sfxClick.start()
            // Opens the app's store page through Utils.showRateMe, which first asks in an
            // AlertDialog before the store link is opened.
            Utils.showRateMe(
                this,
                "https://play.google.com/store/apps/details?id=com.dalreto.tools.camera.dbzscouter"
            )
        }

        // Utils.showPrivacy shows the privacy notice unless it was ticked away on an earlier
        // start.
        Utils.showPrivacy(this)
        // Debug builds load the banner with ADMOB_TEST_ID and release builds with ADMOB_BANNER_ID.
        Utils.loadBannerAd(
            this,
            if (BuildConfig.DEBUG) AdsConstants.ADMOB_TEST_ID else AdsConstants.ADMOB_BANNER_ID,
            true
        )
    }

    private fun bindCamera(cameraProvider: ProcessCameraProvider) {
        // apply runs the whole setup on the new CameraUtil before it is stored in the field.
        cameraUtil = CameraUtil(this, this, cameraProvider).apply {
            setCameraSelector(CameraSelector.DEFAULT_BACK_CAMERA)
            bindPreviewUseCase(binding.viewFinder)
            // Gauge can be pressed only while a face is in view.
            bindAnalysisUseCase(FaceAnalyzer(lifecycle, overlay) { face ->
                binding.btnGauge.isEnabled = face != null
            })
            bindImageCaptureCase()
            // Enabled here and disabled in onDestroy, which reaches it only once cameraUtil
            // exists.
            orientationEventListener.enable()
        }
    }

    private fun onGaugeStatus(status: GaugeStatus) {
        // The layout's gauge image must hold an AnimationDrawable, or this cast throws on the
        // first status.
        val gaugeAnim = binding.imgGauge.drawable as AnimationDrawable
        when (status) {
            GaugeStatus.START -> {
                // A new gauge clears the previous reading, so a photo taken mid-count carries 0.
                // For example, a SUCCESS at a limit of 1334 sets 1334, which stays through STOP
                // and any later photos until the next START.
                powerLevel = 0
                bgmHandler.play(bgmGauge)
                gaugeAnim.start()
            }
            GaugeStatus.SUCCESS -> {
                // Read from the overlay at the moment the gauge succeeds, not when a photo is
                // taken.
                powerLevel = overlay.powerLimit
                sfxGaugeEnd.start()
            }
            // STOP follows both a finished and an interrupted gauge; an interrupted one never
            // passed SUCCESS, so powerLevel stays 0.
            GaugeStatus.STOP -> {
                bgmHandler.stop()
                gaugeAnim.stop()
            }
            GaugeStatus.DEFAULT -> {}
        }
    }

    private fun takePhoto() {
        // Before the camera is bound the click does nothing, not even show the loading dialog.
        val util = cameraUtil ?: return
        val loadingDialog = LoadingDialog(this, "Saving photo...")
        loadingDialog.show()
        // Saves into Utils.getOutputDirectory with the overlay passed along; the callback gets the
        // saved file.
        util.takePhoto(this, Utils.getOutputDirectory(this), overlay) { file ->
            loadingDialog.dismiss()
            val intent = Intent(this, PreviewActivity::class.java)
            // PreviewActivity is opened with these same keys, imagePath and powerLevel, in its
            // tests, so both sides must use the same names.
            intent.putExtra("imagePath", file.absolutePath)
            // powerLevel is read when the save finishes, so a gauge started in the meantime would
            // send 0.
            intent.putExtra("powerLevel", powerLevel)
            startActivity(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        bgmHandler.pause()
    }

    override fun onResume() {
        super.onResume()
        // The music comes back only for a gauge that is still counting.
        if (overlay.gauging) bgmHandler.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The gauge is stopped before the audio players are released below.
        powerViewModel.stopGauge()
        bgmHandler.release()
        sfxClick.release()
        sfxGaugeEnd.release()
        // Skipped when the camera was never bound.
        cameraUtil?.run {
            orientationEventListener.disable()
            shutdownExecutor()
        }
    }
}
