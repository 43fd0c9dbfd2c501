/*
 * Tests PreviewActivity with photos written where the scouter saves them and opened through the
 * same imagePath and powerLevel extras. The savePhoto, open and share helpers write the file,
 * start the screen, and press Share and a dialog button, returning the intent that was started or
 * null. Sharing is checked down to the content URI: its FileProvider authority, the
 * read-permission flag, and that reading it returns the file's exact bytes. A photo outside the
 * provider's folders is still sent, only without a stream.
 */
package com.dalreto.tools.camera.dbzscouter.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import com.dalreto.tools.camera.dbzscouter.R
import com.dalreto.tools.camera.dbzscouter.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    /** FileProvider keeps its roots for the process; each test here has other folders. */
    @Before
    fun forgetSharedRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").also { it.isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
    }

    /** A photo as the scouter screen saves it. */
    private fun savePhoto(directory: File = Utils.getOutputDirectory(context)): File {
        // The name is fixed, so each call overwrites the previous photo in the same folder.
        val photo = File(directory, "photo.jpg")
        photo.outputStream().use {
            // A 40x30 bitmap, whose size showsTheSavedPhoto checks after decoding.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 85, it)
        }
        return photo
    }

    private fun open(photo: File, powerLevel: Int): PreviewActivity {
        val intent = Intent(context, PreviewActivity::class.java)
            .putExtra("imagePath", photo.path)
            .putExtra("powerLevel", powerLevel)
        // setup takes the screen through create, start and resume, so its views and buttons are
        // live.
        return Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
    }

    /** Presses Share and the dialog's button; returns what was sent, if anything. */
    private fun share(activity: PreviewActivity, button: Int): Intent? {
        // The click opens the confirmation dialog, which getLatestDialog then finds.
        activity.findViewById<android.view.View>(R.id.btnShare).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(button).performClick()
        // Runs what the button posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Null when no activity was started, which cancelSendsNothing relies on.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun showsTheSavedPhoto() {
        val activity = open(savePhoto(), 1334)
        // The photo is set as the image view's background, not its drawable.
        val shown = activity.findViewById<android.widget.ImageView>(R.id.imgPreview).background
            as BitmapDrawable
        assertEquals(40, shown.bitmap.width)
        assertEquals(30, shown.bitmap.height)
    }

    @Test
    fun shareSendsThePhotoWithItsPowerLevel() {
        val photo = savePhoto()
        val sent = share(open(photo, 1334), DialogInterface.BUTTON_POSITIVE)!!

        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/jpeg", sent.type)
        // The text carries the number given in the intent, here 1334.
        assertEquals("What an amazing power level of 1334!!", sent.getStringExtra(Intent.EXTRA_TEXT))
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.dalreto.tools.camera.dbzscouter.fileprovider", uri.authority)
        // Reading through the content resolver proves the provider maps the URI back to the very
        // file that was saved.
        val shared = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        assertTrue(shared.contentEquals(photo.readBytes()))
    }

    @Test
    fun shareWithoutAReadingSendsTheDownloadText() {
        val sent = share(open(savePhoto(), 0), DialogInterface.BUTTON_POSITIVE)!!
        // A power level of 0 means no reading, and the text falls back to the download message.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Download Scouter App"))
    }

    @Test
    fun aPhotoOutsideTheSharedFoldersIsSentWithoutAUri() {
        // The cache folder's subfolder is not among the provider's roots.
        val outside = File(context.cacheDir, "elsewhere").apply { mkdirs() }
        val sent = share(open(savePhoto(outside), 1334), DialogInterface.BUTTON_POSITIVE)!!
        // The intent is still sent, only with no stream attached.
        assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }

    @Test
    fun cancelSendsNothing() {
        // The negative button starts no activity, so share returns null.
        assertNull(share(open(savePhoto(), 1334), DialogInterface.BUTTON_NEGATIVE))
    }
}
