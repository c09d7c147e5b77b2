/*
 * Draws a scoreboard onto a SurfaceTexture from its own background thread. Construction creates a
 * ScoreBoardProducer and starts the thread. Once the looper is ready, a handler runs draw and quit
 * requests one at a time, beginning with a draw that does not clear, so drawing and release happen
 * on this thread.
 */
package com.ralrorix.stream.module.capture

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.ralrorix.stream.component.scoreboard.ScoreBoardProducer
import com.ralrorix.stream.model.ScoreboardInfo

class ScoreBoardRender(context: Context, surfaceTexture: SurfaceTexture, scoreboardInfo: ScoreboardInfo) :
    HandlerThread("scoreboard_render") {
    private var handler: Handler? = null
    private val scoreBoardProducer: ScoreBoardProducer

    companion object {
        val TAG = "SCOREBOARD_RENDERER"
        private val MSG_REQUEST_UPDATE = 3
        private val MSG_QUIT = 7
    }

    @Volatile
    private var mDestroyed = false

    init {
        scoreBoardProducer = ScoreBoardProducer(context, surfaceTexture, scoreboardInfo)
        // The thread is started inside init, so it runs as soon as the object exists, and
        // onLooperPrepared builds the handler soon after.
        this.start()
    }


    override fun onLooperPrepared() {
        handler = object : Handler(this.looper) {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                when (msg?.what) {
                    // obj carries the needClear flag from rendererScoreBoard, so a message with
                    // this code must hold a Boolean or the cast fails.
                    MSG_REQUEST_UPDATE -> scoreBoardProducer.drawScoreBoard(msg!!.obj as Boolean);
                    MSG_QUIT -> {
                        mDestroyed = true
                        scoreBoardProducer.release();
                        // Quitting comes after the producer is released, and quitSafely still lets
                        // messages that are already due run before the looper stops.
                        this@ScoreBoardRender.quitSafely();
                    }
                }
            }
        }
        rendererScoreBoard(false)
    }

    fun rendererScoreBoard(needClear: Boolean) {
        sendMessage(MSG_REQUEST_UPDATE, needClear)
    }


    fun release() {
        this.mDestroyed = true
        sendMessage(MSG_QUIT)
    }

    /**
     * Until onLooperPrepared assigns handler, the safe call makes every request a no-op, so a draw
     * or release asked for right after construction is silently lost.
     */
    private fun sendMessage(what: Int, obj: Any? = null) {
        handler?.apply {
            this.sendMessage(this@ScoreBoardRender.handler?.obtainMessage(what, obj))
        }
    }

    inner class RequestMessage(var what: Int, var arg1: Int, var arg2: Int, var obj: Any?)
}
