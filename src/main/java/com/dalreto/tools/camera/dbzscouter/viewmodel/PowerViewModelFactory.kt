/*
 * Builds PowerViewModel for a given Overlay, wiring in the repository obtained through the
 * PowerData and PowerRepository getInstance accessors.
 */
package com.dalreto.tools.camera.dbzscouter.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalreto.tools.camera.dbzscouter.model.PowerData
import com.dalreto.tools.camera.dbzscouter.repository.PowerRepository
import com.dalreto.tools.camera.dbzscouter.view.Overlay

class PowerViewModelFactory(
    private val view : Overlay
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>) : T {
        if(modelClass.isAssignableFrom(PowerViewModel::class.java)) {
            // The Overlay is fixed when the factory is constructed, so every PowerViewModel this
            // factory creates works on that same view.
            @Suppress("UNCHECKED_CAST") return PowerViewModel(
                PowerRepository.getInstance(
                    PowerData.getInstance().powerDao
                ),
                view
            ) as T

        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
