/*
 * Owns one Power record that starts at level 0 with status DEFAULT. It exposes the record's level
 * and status LiveData as read-write properties that pass straight through to that record.
 */
package com.dalreto.tools.camera.dbzscouter.model

import androidx.lifecycle.MutableLiveData

class PowerDao {
    private val power: Power

    init {
        power = Power(0, MutableLiveData(GaugeStatus.DEFAULT))
    }

    /**
     * Reads and writes go to the shared Power record, so every holder of this PowerDao sees the
     * same level.
     */
    var powerLevel: Int get() = power.value

        set(value) {
            power.value = value
        }

    var gaugeStatus: MutableLiveData<GaugeStatus> get() = power.gaugeStatus

        set(value) {
            power.gaugeStatus = value
        }
}
