/*
 * Names the four states a gauge moves through, starting at DEFAULT.
 */
package com.dalreto.tools.camera.dbzscouter.model

enum class GaugeStatus {
    DEFAULT, START, STOP, SUCCESS
}
