/*
 * Serves as the launch screen: it goes fullscreen, starts the mobile ads SDK and checks camera and
 * storage permissions. When every permission is granted it closes itself and opens
 * ScouterActivity. Otherwise it asks for the missing permissions, and the result callback either
 * goes on to ScouterActivity or shows an error alert.
 */
package com.dalreto.tools.camera.dbzscouter.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dalreto.tools.camera.dbzscouter.R
import com.dalreto.tools.camera.dbzscouter.utils.Utils
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {

    private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // On API 30 and above the bars are hidden through Utils; older versions use the fullscreen
        // window flag.
        if (Build.VERSION.SDK_INT >= 30) {
            Utils.hideSystemUIBars(this)
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        MobileAds.initialize(this)
        // This runs before setContentView, so if the permissions are already held the scouter is
        // launched from inside this onCreate call.
        verifyPermissions()
        setContentView(R.layout.activity_main)
    }

    private fun verifyPermissions() {
        if (allPermissionsGranted()) {
            initScouter()
        } else {
            ActivityCompat.requestPermissions(
                this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS
            )
        }
    }

    private fun initScouter(){
        // Calling finish takes this activity off the back stack, so pressing back in the scouter
        // does not return here.
        finish()
        startActivity(Intent(this, ScouterActivity::class.java))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request made in verifyPermissions is handled, and it re-checks the live
        // permission state instead of reading grantResults.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                initScouter()
            } else {
                // ScouterActivity is not started on this path; the user only sees the alert.
                Utils.showErrorAlert(this, "You need to accept certain permissions to run this app, the app will close")
            }
        }
    }

    /**
     * Returns false at the first permission not granted, so all three must be held.
     */
    private fun allPermissionsGranted(): Boolean {
        for (permission in REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    baseContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    companion object {
        private const val TAG = "MainActivity"
        /**
         * This code ties the callback in onRequestPermissionsResult to the request sent by
         * verifyPermissions.
         */
        private const val REQUEST_CODE_PERMISSIONS = 10
    }

}
