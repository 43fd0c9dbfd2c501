/*
 * Holds two ad unit identifier strings as compile-time constants that can be read without creating
 * an instance.
 */
package com.dalreto.tools.camera.dbzscouter

class AdsConstants {
    companion object {
        const val ADMOB_TEST_ID = "ca-app-pub-3940256099942544/6300978111"
        const val ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000000"
    }
}
