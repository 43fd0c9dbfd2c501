/*
 * Reading processCameraProvider requests the CameraX provider future and returns a shared
 * LiveData. A main-thread listener fills that LiveData once the future completes, so observers
 * receive the provider only after completion.
 */
package com.dalreto.tools.camera.dbzscouter.viewmodel

import android.app.Application
import android.util.Log
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.concurrent.ExecutionException

class CameraXViewModel(private val application: Application) : ViewModel() {
    private val tag = "CameraXViewModel"
    /**
     * The same holder is returned by every read of processCameraProvider; it stays empty if the
     * future fails.
     */
    var cameraProviderLiveData = MutableLiveData<ProcessCameraProvider>()

    val processCameraProvider : LiveData<ProcessCameraProvider>
        get() {
            val cameraProviderFuture = ProcessCameraProvider.getInstance(application)

            // Each read registers another listener. The main executor lets the callback assign
            // value directly, which LiveData allows only on the main thread.
            cameraProviderFuture.addListener(Runnable {
                try {
                    cameraProviderLiveData.value = cameraProviderFuture.get()
                } catch (e: ExecutionException) {
                    Log.e(tag, "Unhandled exception", e)
                } catch (e: InterruptedException) {
                    Log.e(tag, "Unhandled exception", e)
                }
            }, ContextCompat.getMainExecutor(application))

            return cameraProviderLiveData
        }
}
