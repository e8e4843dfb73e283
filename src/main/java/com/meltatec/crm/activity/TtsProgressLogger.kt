/*
 * Logs each utterance's id at info level, with an empty tag, when text-to-speech starts it, fails
 * on it or finishes it.
 */
package com.meltatec.crm.activity

import android.speech.tts.UtteranceProgressListener
import android.util.Log

class TtsProgressLogger : UtteranceProgressListener() {

    override fun onStart(utteranceId: String) {
        Log.i("", utteranceId)
    }

    override fun onError(utteranceId: String) {
        Log.i("", utteranceId)
    }

    override fun onDone(utteranceId: String) {
        Log.i("", utteranceId)
    }
}
