/*
 * Checks MainActivity's permission gate under Robolectric. With camera and storage permissions
 * granted, it finishes at once and starts ScouterActivity. When none are granted, it requests
 * them; answering all as denied shows an AlertDialog whose positive button finishes the activity.
 */
package com.dalreto.tools.camera.dbzscouter.view

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The order counts: assertArrayEquals compares this array element by element with what
     * MainActivity requested.
     */
    private val permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @Test
    fun withPermissionsItFinishesAndOpensTheScouter() {
        // Granted before the activity is built, so its first check already passes and no request
        // is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertTrue(activity.isFinishing)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ScouterActivity::class.java.name, started.component?.className)
    }

    @Test
    fun refusedItShowsTheErrorWhoseOkClosesTheApp() {
        // Nothing is granted here, so setup leaves a pending permission request on the shadow.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(permissions, request.requestedPermissions)

        val denied = IntArray(permissions.size) { PackageManager.PERMISSION_DENIED }
        // Stands in for the system's answer, reusing the request code so the activity matches it
        // to its own request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main looper before checking that the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
    }
}
