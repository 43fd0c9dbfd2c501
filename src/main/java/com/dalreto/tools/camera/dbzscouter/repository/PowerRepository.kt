/*
 * Exposes the power level stored in a PowerDao as increment, reset and read operations, along with
 * its gauge status LiveData. A single instance exists per process.
 */
package com.dalreto.tools.camera.dbzscouter.repository

import androidx.lifecycle.MutableLiveData
import com.dalreto.tools.camera.dbzscouter.model.GaugeStatus
import com.dalreto.tools.camera.dbzscouter.model.PowerDao

class PowerRepository private constructor(private val powerDao: PowerDao) {
    /**
     * This captures the dao's LiveData once, at construction. If the dao's gaugeStatus is replaced
     * later, this property still points to the old object.
     */
    var gaugeStatus: MutableLiveData<GaugeStatus> = powerDao.gaugeStatus

    fun increasePower() {
        // This is a read followed by a write through the dao, so calls from different threads are
        // not atomic.
        powerDao.powerLevel += 1
    }

    fun resetPower() {
        powerDao.powerLevel = 0
    }

    fun powerLevel(): Int {
        return powerDao.powerLevel
    }

    companion object {
        @Volatile
        private var instance: PowerRepository? = null

        /**
         * Only the first call's powerDao is used; later arguments are ignored once the instance
         * exists.
         */
        fun getInstance(powerDao: PowerDao) =
            instance ?: synchronized(this) {
                instance ?: PowerRepository(powerDao).also { instance = it }
            }
    }
}
