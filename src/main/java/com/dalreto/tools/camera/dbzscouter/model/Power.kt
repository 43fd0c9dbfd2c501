/*
 * Pairs a mutable integer level, which defaults to 0, with an observable gauge status.
 */
package com.dalreto.tools.camera.dbzscouter.model

import androidx.lifecycle.MutableLiveData

data class Power(var value: Int = 0, var gaugeStatus: MutableLiveData<GaugeStatus>)
