/*
 * Lazily creates one PowerData for the whole process, using double-checked locking. Every caller
 * of getInstance therefore shares the same PowerDao, and with it the same level and gauge status.
 */
package com.dalreto.tools.camera.dbzscouter.model

class PowerData private constructor() {
    val powerDao = PowerDao()

    companion object {
        @Volatile
        private var instance: PowerData? = null

        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: PowerData().also { instance = it }
            }
    }
}
