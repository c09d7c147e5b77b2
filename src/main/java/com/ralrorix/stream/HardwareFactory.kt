/*
 * Picks audio source and audio router implementations from the platform checks on RalrorixCamera,
 * which run in a fixed order on every call. Fibcom or Simcom is checked first, then Quectel, then
 * the SC66 business check, and anything else gets a default. A device matching several checks gets
 * the earliest branch. Nothing is cached: each call constructs a new instance, and the optional
 * allocator is passed through unchanged.
 */
package com.ralrorix.stream

import com.ralrorix.stream.camera.RalrorixCamera
import com.ralrorix.stream.capture.AudioRouter
import com.ralrorix.stream.capture.BaseAudioSource
import com.ralrorix.stream.capture.BusinessAudioRouter
import com.ralrorix.stream.capture.BusinessAudioSource
import com.ralrorix.stream.capture.DefaultAudioSource
import com.ralrorix.stream.capture.ExoAudioSource
import com.ralrorix.stream.capture.FibcomAudioRouter
import com.ralrorix.stream.capture.FibcomCustomUsbAudioSource
import com.ralrorix.stream.capture.FibcomHardwareAudioSource
import com.ralrorix.stream.capture.HardwareAudioSource
import com.ralrorix.stream.capture.QuectelAudioRouter
import com.ralrorix.stream.capture.QuectelHardwareAudioSource
import com.ralrorix.stream.capture.TinymixAudioSource

object HardwareFactory {

    /**
     * This variant takes no stream and uses Stream.EMPTY. Unlike the overload below, it maps the
     * SC66 business platform to TinymixAudioSource rather than BusinessAudioSource.
     */
    fun getHardWareAudioSource(allocator: IAllocator? = null): BaseAudioSource {
        return if (RalrorixCamera.isFibcom() || RalrorixCamera.isSimcom()) {
            FibcomHardwareAudioSource(Stream.EMPTY, allocator)
        } else if (RalrorixCamera.isQuectel()) {
            QuectelHardwareAudioSource(Stream.EMPTY, allocator)
        } else if(RalrorixCamera.isSc66Business()){
            TinymixAudioSource(Stream.EMPTY, allocator)
        } else {
            // This branch is reached only when no platform matched, so with the same platform
            // answers the overload below ends in DefaultAudioSource.
            getHardWareAudioSource(Stream.EMPTY, allocator)
        }
    }

    fun getHardWareAudioSource(stream: Stream, allocator: IAllocator? = null): BaseAudioSource {
        return if (RalrorixCamera.isFibcom() || RalrorixCamera.isSimcom()) {
            FibcomHardwareAudioSource(stream, allocator)
        } else if (RalrorixCamera.isQuectel()) {
            QuectelHardwareAudioSource(stream, allocator)
        } else if(RalrorixCamera.isSc66Business()){
            BusinessAudioSource(stream, allocator)
        } else {
            DefaultAudioSource(stream, allocator)
        }
    }

    /**
     * Only Quectel gets a HardwareAudioSource on Stream.USB, and that source does not use the
     * resampler. Every other platform, Fibcom and Simcom included, gets the UAC source from
     * getUsbUacAudioSource.
     */
    fun getUsbAudioSource(resampler: Resampler, allocator: IAllocator? = null): BaseAudioSource {
        return if (RalrorixCamera.isSimcom() || RalrorixCamera.isFibcom()) {
            getUsbUacAudioSource(resampler, allocator)
        }
        else if (RalrorixCamera.isQuectel()) {
            HardwareAudioSource(Stream.USB, allocator)
        } else {
            getUsbUacAudioSource(resampler, allocator)
        }
    }

    fun getUsbUacAudioSource(resampler: Resampler, allocator: IAllocator? = null): BaseAudioSource {
        return FibcomCustomUsbAudioSource(Stream.USB, resampler, allocator)
    }

    fun getExoAudioSource(stream: Stream, resampler: Resampler, allocator: IAllocator? = null): BaseAudioSource {
        return ExoAudioSource(stream, resampler, allocator)
    }

    fun isAudioStereoSupport(): Boolean {
        if(RalrorixCamera.isQuectel()){
            return true
        }
        return false
    }

    /**
     * Returns null for platforms outside the three families, so callers must handle a missing
     * router.
     */
    fun getAudioRouter(): AudioRouter? {
        if (RalrorixCamera.isSimcom() || RalrorixCamera.isFibcom()) {
            return FibcomAudioRouter()
        }else if(RalrorixCamera.isQuectel()){
            return QuectelAudioRouter()
        }
        else if (RalrorixCamera.isSc66Business()) {
            return BusinessAudioRouter()
        }

        return null
    }


}
