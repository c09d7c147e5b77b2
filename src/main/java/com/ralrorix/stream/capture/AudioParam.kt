/*
 * Holds samplerate, sampleBytes and channels, plus a Context that stays null until assigned.
 */
package com.ralrorix.stream.capture

import android.content.Context

class AudioParam(val samplerate : Int ,val sampleBytes : Int , val channels : Int){

        var context : Context? = null
}
