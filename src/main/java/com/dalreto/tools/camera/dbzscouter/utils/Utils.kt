/*
 * Holds helpers that activities call for routine work: choosing where saved photos go, showing
 * rate, error and privacy dialogs, adding a banner ad and hiding the system bars. The private
 * constructor leaves the companion as the only way in. The only state shared across calls is a
 * counter that limits the privacy dialog to one attempt per process, while the user's choice to
 * stop seeing it is kept in the activity's preferences.
 */
package com.dalreto.tools.camera.dbzscouter.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import androidx.core.text.HtmlCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.dalreto.tools.camera.dbzscouter.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import java.io.File

class Utils
private constructor() {

    companion object {

        fun getOutputDirectory(contextWrapper: ContextWrapper): File {
            // An app-named subfolder is made in the first external media folder, and firstOrNull
            // gives null when there is none. The mkdirs result is ignored and exists is checked
            // instead, so a folder made earlier also counts, and any failure falls back to the
            // internal filesDir.
            val mediaDir = contextWrapper.externalMediaDirs.firstOrNull()?.let {
                File(it, contextWrapper.resources.getString(R.string.app_name)).apply { mkdirs() }
            }

            return if (mediaDir != null && mediaDir.exists())
                mediaDir else contextWrapper.filesDir
        }

        /**
         * Ok opens appUrl in whichever app handles a view intent for it, while Cancel, back or an
         * outside tap only closes the dialog.
         */
        fun showRateMe(context: Context, appUrl: String?) {
            // use the builder class for convenience
            val builder = AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("Give 5 stars to support the developer... Thanks!!")
                .setCancelable(true)
                .setPositiveButton(
                    "Ok"
                ) { dialog, which ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(appUrl)
                    context.startActivity(intent)
                }
            builder.setNegativeButton("Cancel") { dialog, which ->
                dialog.dismiss()
            }
            // create and show the alert dialog
            builder.show()
        }

        fun showErrorAlert(ctx: Activity, message: String?) {
            if (!ctx.isFinishing()) {
                val builder = AlertDialog.Builder(ctx)
                builder.setTitle(ctx.getString(R.string.app_name))
                builder.setMessage(message)
                // The dialog can't be cancelled, so Ok is the only way out, and Ok also finishes
                // the activity.
                builder.setCancelable(false)
                builder.setPositiveButton(
                    "Ok"
                ) { dialog, which ->
                    dialog.dismiss()
                    ctx.finish()
                }
                builder.show()
            }
        }

        /**
         * Counts privacy dialog attempts. It goes from 0 to 1 before the preference check, so
         * every later call returns at once, even when nothing was shown.
         */
        private var ctr = 0

        fun showPrivacy(ctx: Activity) {
            if (ctr == 0) {
                ctr++
                val KEY_PRIVACY = "KEY_PRIVACY"
                // getPreferences is tied to the calling activity's class, so each activity keeps
                // its own flag.
                val pref = ctx.getPreferences(Context.MODE_PRIVATE)
                val isOpen = pref.getBoolean(KEY_PRIVACY, false)
                if (isOpen) {
                    return
                }
                if (!ctx.isFinishing()) {
                    val dialog = Dialog(ctx)
                    dialog.setContentView(R.layout.dialog_privacy)
                    dialog.setTitle("Privacy Policy")
                    dialog.setCancelable(true)
                    dialog.show()
                    val txtPolicy: WebView = dialog.findViewById(R.id.txtPolicy)
                    val policyTxt = convertTxt(ctx, "policy.txt")
                    // fromHtml followed by toString keeps only the text and drops the tags, and
                    // the WebView then renders that text as HTML.
                    val html = HtmlCompat.fromHtml(policyTxt, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    txtPolicy.loadDataWithBaseURL(
                        null,
                        html.toString(),
                        "text/html",
                        "utf-8",
                        null
                    )
                    val checkBox: CheckBox = dialog.findViewById(R.id.chkShow)
                    // Each toggle writes the flag at once with a synchronous commit, and
                    // unchecking writes false, so the dialog shows again on later runs.
                    checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                        val editor = pref.edit()
                        editor.putBoolean(KEY_PRIVACY, isChecked)
                        editor.commit()
                    }
                    val ok: Button = dialog.findViewById(R.id.btnOk)
                    ok.setOnClickListener { dialog.dismiss() }
                }
            }
        }

        private fun convertTxt(ctx: Activity, txtName: String): String {
            val inputStream = ctx.assets.open(txtName)
            inputStream.bufferedReader().use {
                return it.readText()
            }
        }

        fun loadBannerAd(pCtx: Activity, pAdmobId: String?, isAlignTop: Boolean) {
            val scale = pCtx.resources.displayMetrics.density
            val screenHeight = pCtx.resources.displayMetrics.heightPixels.toFloat()
            // Converts 50 dp to pixels and rounds by adding 0.5 before truncation. At density 2
            // and screen height 1920, top placement gives a height of 100, and bottom gives 2 ×
            // 1920 − 100.5 = 3739.5, truncated to 3739.
            val bannerHeight = (50 * scale + 0.5f)
            val actualHeight = if (isAlignTop) {
                bannerHeight.toInt()
            } else {
                (2 * screenHeight - bannerHeight).toInt()
            }

            val adParams: RelativeLayout.LayoutParams =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, actualHeight
                )

            // With a null ad unit id, no view is created and nothing is added.
            if (pAdmobId != null) {
                val adView = AdView(pCtx)
                adView.setAdUnitId(pAdmobId)
                adView.setAdSize(AdSize.BANNER)
                adView.refreshDrawableState()
                adView.setBackgroundColor(Color.TRANSPARENT)
                adView.loadAd(AdRequest.Builder().build())
                pCtx.addContentView(adView, adParams)
            }
        }

        fun hideSystemUIBars(pCtx: Activity) {
            val windowInsetsCompat =
                WindowCompat.getInsetsController(pCtx.window, pCtx.window.decorView)
            // Hidden bars reappear briefly when the user swipes from an edge, then hide again.
            windowInsetsCompat.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            windowInsetsCompat.hide(WindowInsetsCompat.Type.systemBars())
            windowInsetsCompat.hide(WindowInsetsCompat.Type.statusBars())
            windowInsetsCompat.hide(WindowInsetsCompat.Type.navigationBars())
            windowInsetsCompat.hide(WindowInsetsCompat.Type.captionBar())
        }
    }
}
