/*
 * Creates CameraXViewModel instances for a ViewModelProvider, passing the Application through.
 */
package com.dalreto.tools.camera.dbzscouter.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CameraXViewModelFactory(
    private val application: Application
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>) : T {
        // Accepts CameraXViewModel or any supertype of it; every other requested class throws
        // IllegalArgumentException.
        if(modelClass.isAssignableFrom(CameraXViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CameraXViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
