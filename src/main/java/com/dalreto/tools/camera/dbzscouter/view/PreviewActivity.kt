/*
 * Shows a captured image, loaded from a file path passed in the intent, as the preview background,
 * with rate and share buttons and a banner ad. Share opens a confirm dialog. On OK it builds an
 * ACTION_SEND intent carrying a FileProvider content URI for the image. The message text depends
 * on whether a power level greater than 0 was passed.
 */
package com.dalreto.tools.camera.dbzscouter.view

import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.dalreto.tools.camera.dbzscouter.AdsConstants
import com.dalreto.tools.camera.dbzscouter.R
import com.dalreto.tools.camera.dbzscouter.databinding.PreviewBinding
import com.dalreto.tools.camera.dbzscouter.utils.Utils
import java.io.File

class PreviewActivity : AppCompatActivity() {

    private lateinit var binding: PreviewBinding
    /**
     * Filled from the "powerLevel" extra; it stays 0 when the extra is missing, which selects the
     * generic share text.
     */
    private var powerLimit = 0
    private var imagePath = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT >= 30) {
            Utils.hideSystemUIBars(this)
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        binding = PreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // With no extras, imagePath stays empty and no background is set. When extras exist, a
        // missing "imagePath" throws at the force-unwrap.
        intent.extras?.let {
            powerLimit = it.getInt("powerLevel")
            imagePath = it.getString("imagePath")!!
            val bm = BitmapFactory.decodeFile(imagePath)
            binding.imgPreview.background = BitmapDrawable(resources, bm)
        }

        binding.btnPrevRate.setOnClickListener {
            Utils.showRateMe(
                this,
                "https://play.google.com/store/apps/details?id=com.dalreto.tools.camera.dbzscouter"
            )
        }

        binding.btnShare.setOnClickListener {
            showShare()
        }

        Utils.loadBannerAd(this, AdsConstants.ADMOB_BANNER_ID, true)

    }

    private fun showShare() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(resources.getString(R.string.shareImage))
        dialog.setCancelable(true)
        dialog.setPositiveButton(R.string.ok) { currentDialog, _ ->
            val file = File(imagePath)
            var fileUri: Uri? = null
            try {
                // The authority has to match the declared FileProvider authority. A file outside
                // its configured paths throws IllegalArgumentException, which is logged here;
                // fileUri then stays null and the share still goes ahead.
                fileUri = FileProvider.getUriForFile(
                    this@PreviewActivity,
                    this@PreviewActivity.packageName + ".fileprovider",
                    file
                )
            } catch (e: IllegalArgumentException) {
                Log.e("File Selector", "The selected file can't be shared: $file")
            }

            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, fileUri)
            // The MIME type is fixed to JPEG whatever the file holds.
            intent.type = "image/jpeg"
            intent.putExtra(Intent.EXTRA_SUBJECT, "Scouter")
            // A positive level puts the number in the message; otherwise a download message is
            // sent.
            if (powerLimit > 0) {
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "What an amazing power level of $powerLimit!!"
                )
            } else {
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Download Scouter App here: https://download.example/scouter"
                )
            }
            // This flag lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            this@PreviewActivity.startActivity(intent)
            // The dialog is dismissed after the chooser target is launched.
            currentDialog.dismiss()
        }
        dialog.setNegativeButton(R.string.cancel) { currentDialog, _ ->
            currentDialog.dismiss()
        }

        dialog.create().show()
    }
}
