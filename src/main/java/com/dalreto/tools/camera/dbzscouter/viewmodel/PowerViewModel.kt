/*
 * Runs a power-gauge count on the Overlay while one tracked face stays in view. startGauge resets
 * the level, records the face and launches a main-thread loop that calls gauging every few
 * milliseconds. gauging counts the repository level up to the overlay's limit, and stopGauge
 * cancels the loop and posts STOP. Status changes reach observers through the repository's
 * gaugeStatus LiveData.
 */
package com.dalreto.tools.camera.dbzscouter.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dalreto.tools.camera.dbzscouter.model.GaugeStatus
import com.dalreto.tools.camera.dbzscouter.repository.PowerRepository
import com.dalreto.tools.camera.dbzscouter.view.Overlay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PowerViewModel(
    private val repository: PowerRepository,
    private val view: Overlay
) : ViewModel() {
    private var jobScreen: CoroutineScope? = null
    /**
     * Stays -1 until a gauge first starts; the loop compares it with the overlay's current face to
     * detect a different face.
     */
    var faceID = -1
        private set
    val gaugeStatus: LiveData<GaugeStatus> = repository.gaugeStatus

    fun startGauge() {
        if (view.gauging) {
            return
        }
        resetPower()
        if (view.hasFace) {
            faceID = view.faceID!!
            view.gauging = true
            repository.gaugeStatus.postValue(GaugeStatus.START)
            jobScreen = CoroutineScope(Job() + Dispatchers.Main)
            jobScreen!!.launch {
                while (isActive) {
                    // A lost or different face resets the level and ends the run before any
                    // further counting.
                    if (!view.hasFace || notSameFace()) {
                        resetPower()
                        stopGauge()
                        return@launch
                    }
                    gauging()
                    delay(3)
                }
            }
        }
    }

    fun stopGauge() {
        if (!view.gauging) {
            return
        }
        jobScreen!!.cancel()
        view.stopBlink()
        view.gauging = false
        repository.gaugeStatus.postValue(GaugeStatus.STOP)
    }

    fun resetPower() {
        repository.resetPower()
        view.setPowerLevel(repository.powerLevel())
    }

    private fun gauging() {
        val powerLevel = repository.powerLevel()
        val powerLimit = view.powerLimit
        // The overlay shows the level read before the increment. With limit 2 it shows 0, then 1,
        // then 2 and posts SUCCESS, leaving the level at 3; the next pass finds 3 above 2 and
        // stops.
        if (powerLevel <= powerLimit) {
            repository.increasePower()
            view.setPowerLevel(powerLevel)
            view.blink()
            if (powerLevel == powerLimit) {
                repository.gaugeStatus.postValue(GaugeStatus.SUCCESS)
            }
        } else {
            stopGauge()
        }
    }

    private fun notSameFace() : Boolean = faceID != view.faceID

    override fun onCleared() {
        // jobScreen is still null if startGauge never launched a loop, hence the ?. call.
        jobScreen?.cancel()
    }
}
