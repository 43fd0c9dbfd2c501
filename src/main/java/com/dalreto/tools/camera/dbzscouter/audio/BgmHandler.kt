/*
 * Plays one looping background track through a single shared handler, and keeps a reference to the
 * player it was last given. play must come before pause, resume, stop or release, because each of
 * those does nothing while no player is stored. stop prepares the player again so that a later
 * resume or play can restart it, while release frees the player and forgets it.
 */
package com.dalreto.tools.camera.dbzscouter.audio

import android.media.MediaPlayer
import java.io.IOException

class BgmHandler private constructor() {

    /**
     * This replaces the stored player without touching the previous one, then rewinds the new
     * player to the start and loops it until it is paused or stopped.
     */
    fun play(pBgm: MediaPlayer) {
        bgm = pBgm
        bgm?.let {
            it.seekTo(0)
            it.isLooping = true
            it.start()
        }
    }

    fun pause() {
        bgm?.let {
            if (it.isPlaying) it.pause()
        }
    }

    fun resume() {
        bgm?.let {
            it.start()
        }
    }

    // 停止后再次 prepare，使其可以重新播放
    fun stop() {
        bgm?.let {
            if (it.isPlaying) {
                it.stop()
                try {
                    it.prepare()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun release() {
        bgm?.let {
            it.release()
            bgm = null
        }
    }

    companion object {
        /**
         * The player lives in the companion object, so every handler shares it and it is kept
         * across getInstance calls.
         */
        private var bgm: MediaPlayer? = null

        @Volatile
        private var instance: BgmHandler? = null

        /**
         * Double-checked locking, with instance marked volatile, makes concurrent first callers
         * build only one handler.
         */
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: BgmHandler().also { instance = it }
        }

    }
}
