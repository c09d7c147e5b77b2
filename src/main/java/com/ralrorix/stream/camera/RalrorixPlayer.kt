/*
 * Plays a stream URL with ExoPlayer onto a SurfaceTexture the caller supplies, acting as a kind of
 * RalrorixCamera. open stores the param and surface, parses the play URL and builds the player.
 * Building the player picks a media source from the URL's content type, sets short buffer limits,
 * loops the item, and attaches listeners. These listeners pass audio events to AudioData keyed by
 * stream id, and pass size and disable events to base-class callbacks. Volume is a base level
 * times a gain, applied only while audio is started. A player error tears the player down but
 * keeps param, surface and position, then reopens at that position.
 */
package com.ralrorix.stream.camera

import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.Surface
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.audio.AudioData
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.ralrorix.stream.L
import com.ralrorix.stream.Stream

class RalrorixPlayer(stream: Stream)
    : RalrorixCamera(stream) {

    private val TAG = "testExoTimestamp"

    private var uri: Uri? = null
    private var player: SimpleExoPlayer? = null
    /**
     * Playback position in ms that setup seeks to at its end; pause and onPlayerError write it,
     * and only close(true) resets it to 0.
     */
    private var lastPlayPosition: Long = 0
    /**
     * Kept together with mSurface so onPlayerError can call open again with the same arguments;
     * buildDataSourceFactory also reads its context.
     */
    private var mParam: CameraParam? = null
    private var mSurface: SurfaceTexture? = null
    /**
     * Surface wrapped around mSurface, created by each setup and released by close in either mode.
     */
    private var mVideoSurface: Surface? = null

    /**
     * Stored as half the value given to setVolume, while mVolumeGain stores twice its value; the
     * player gets their product capped at 1.
     */
    private var mVolume = 0.5f
    private var mVolumeGain = 1f

    /**
     * mParam must be assigned before setup because buildDataSourceFactory reads mParam.context; a
     * null param or surface throws at the !! call.
     */
    override fun open(param: CameraParam?, surface: SurfaceTexture?) {
        this.mSurface = surface
        this.mParam = param
        this.uri = Uri.parse(param?.playUrl)
        setUpSimpleExoPlayer(surface!!,param!!)
    }

    override fun close() {
        close(true)
    }

    /**
     * Does nothing when no player has been built or after close(true).
     */
    override fun seekToBegin() {
        if(null == player){return}
        player?.seekTo(0)
    }

    /**
     * Holds the last explicit START or STOP; DEFAULT calls never change it, so it survives
     * reopening after an error.
     */
    private var mAudioState = AUDIO_PLAY_DEFAULT
    /**
     * DEFAULT reapplies the volume only if audio was last started, START records and applies it,
     * STOP mutes without touching the stored levels; e.g. mVolume 0.25 and gain 2 give 0.5.
     */
    override fun setVolumePlayState(playState: Int) {
        val volume = mVolume * mVolumeGain
        L.d("testExoVolume", "setVolumePlayState :  $playState   volume : $volume")
        when(playState) {
            AUDIO_PLAY_DEFAULT -> {
                if(mAudioState == AUDIO_PLAY_START) {
                    player?.volume = if(volume > 1) 1f else volume
                }
            }

            AUDIO_PLAY_START -> {
                mAudioState = AUDIO_PLAY_START
                player?.volume = if(volume > 1) 1f else volume
            }

            AUDIO_PLAY_STOP -> {
                mAudioState = AUDIO_PLAY_STOP
                player?.volume = 0f
            }
        }
    }

    /**
     * Negative values are ignored and nothing reaches the player here; the new level applies on
     * the next setVolumePlayState call, e.g. setVolume(false, 0.8) then setVolume(true, 1.5) give
     * 0.4 × 3 = 1.2, capped to 1.
     */
    override fun setVolume(isGain: Boolean, volume: Float) {
        L.d("testExoVolume", "setVolume :  isGain :  $isGain   volume : $volume")

        if(volume < 0) return

        if(isGain) {
            mVolumeGain = volume.times(2f)
        } else {
            mVolume = volume.times(.5f)
        }
    }

    private fun setUpSimpleExoPlayer(surfaceTexture: SurfaceTexture, param: CameraParam) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val itAdaptiveTrack = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(itAdaptiveTrack)

        // 初始化媒体资源
        val hlsMediaSource = buildMediaSource(uri!!, null, null, null)

        // Allocator that trims its memory on reset, using the library's default segment size.
        val allocator = DefaultAllocator(true,
                C.DEFAULT_BUFFER_SEGMENT_SIZE)
        // Playback starts after 500 ms of media, resumes 500 ms after a rebuffer, and keeps
        // between 1000 and 3000 ms buffered; with target bytes unset and time prioritized, these
        // durations decide loading rather than a byte limit.
        val loadControl = DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(1000, 3000,
                500, 500).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(true).build()



        // Requires param.context to be non-null.
        player = SimpleExoPlayer.Builder(param.context!!).setTrackSelector(trackSelector).setLoadControl(loadControl).build()
        player?.prepare(hlsMediaSource)
        // Starts muted; the DEFAULT call then restores the volume only if audio was started
        // before, e.g. when onPlayerError reopens a playing stream.
        player?.volume = 0f
        setVolumePlayState(AUDIO_PLAY_DEFAULT)
        // Replays the single source whenever it ends.
        player?.repeatMode = Player.REPEAT_MODE_ONE
        player?.shuffleModeEnabled = true
        player?.addVideoListener(object : VideoListener{
            override fun onRenderedFirstFrame() {
                L.e(TAG, "onRenderedFirstFrame   :  stream id  ###  $stream ")
            }

            override fun onVideoSizeChanged(width: Int, height: Int,
                                            unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                // Passes each new decoded video size to the base class along with this player's
                // stream.
                onPreviewSizeChange(stream,width,height)
            }
        })

        player?.addAnalyticsListener(object : AnalyticsListener{
            override fun onAudioSessionIdChanged(eventTime: AnalyticsListener.EventTime, audioSessionId: Int) {
                // Records the audio session id for this stream id whenever the player assigns one.
                AudioData.getInstance().setSessionId(stream.streamId,audioSessionId)
                L.d(TAG,"onAudioSessionId    ###  $audioSessionId")
            }

            override fun onAudioDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long) {
                L.d(TAG,"onAudioDecoderInitialized")
                // Sends 4 + 1 through the same method onPlayerStateChanged feeds with ExoPlayer
                // playback states, whose constants run from 1 to 4.
                AudioData.getInstance().onPlayStateChanged(stream.streamId,4 + 1)
            }

            override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format) {
                Stream(stream.streamFrom,stream.streamId,true)
                AudioData.getInstance().onInputFormat(stream.streamId,format)
                AudioData.getInstance().onFormatChanged(stream.streamId,format)
            }

            override fun onAudioUnderrun(eventTime: AnalyticsListener.EventTime, bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long) {
                L.d(TAG,"onAudioSinkUnderrun")
                AudioData.getInstance().onAudioSinkUnderrun(stream.streamId,elapsedSinceLastFeedMs)
            }

            override fun onAudioDisabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
                L.e(TAG,"onAudioDisabled  ")
                // The disabled callback receives a new Stream built from the same source and id
                // with the third argument true, unlike onVideoDisabled, which passes the original
                // stream.
                val disabledStream = Stream(stream.streamFrom,stream.streamId,true)
                AudioData.getInstance().onAudioDisable(stream.streamId)
                onCameraDisabled(disabledStream)
            }

            override fun onAudioEnabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
                L.d(TAG,"onAudioEnabled")
            }
        })

        // The player draws video into this Surface, which shares the caller's SurfaceTexture.
        mVideoSurface = Surface(surfaceTexture)
        player?.setVideoSurface(mVideoSurface)
        player?.addListener(object : Player.EventListener{
            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
                L.e(TAG, "onTimelineChanged timeline:$timeline")
                AudioData.getInstance().onTimelineChanged(stream.streamId)
            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPositionDiscontinuity(reason: Int) {
                AudioData.getInstance().onPositionDiscontinuity(stream.streamId)
                L.e(TAG, "onPositionDiscontinuity reason:$reason")
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                L.e(TAG, "onShuffleModeEnabledChanged shuffleModeEnabled:$shuffleModeEnabled")
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                L.e(TAG, "onPlayerStateChanged: $playWhenReady playbackState:$playbackState")
                // Forwards the raw ExoPlayer playback state for this stream id.
                AudioData.getInstance().onPlayStateChanged(stream.streamId,playbackState)
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                L.e(TAG, "onPlaybackParametersChanged playbackParameters:$playbackParameters")
            }

            override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
                L.e(TAG, "onRepeatModeChanged repeatMode:$repeatMode")
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // The position must be read before close(false) releases the player; close(false)
                // keeps it, and setup then seeks back to it.
                lastPlayPosition = player?.currentPosition ?: 0
                L.e(TAG, "onPlayerError error:$error")
                close(false)
                L.e(TAG, "onPlayerError error , reopen ... ")
                // An unrecognized format from a local source is reported once instead of
                // reopened; every other error reopens with the same param and surface.
                if (error?.cause is UnrecognizedInputFormatException &&
                        stream.streamFrom == Stream.STREAM_FROM_LOCAL) {
                    onStreamNoSupport(stream)
                } else {
                    open(mParam,mSurface)
                }
            }

            override fun onSeekProcessed() {
                L.e(TAG, "onSeekProcessed")
                AudioData.getInstance().onSeekProcessed(stream.streamId)
            }

        })

        // Second analytics listener, for video decoder events; only onVideoDisabled does more than
        // report.
        player?.addAnalyticsListener(object : AnalyticsListener{
            override fun onVideoEnabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
                L.e(TAG, "onVideoEnabled : ${counters?.decoderInitCount}")
            }

            override fun onVideoDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long) {
                L.e(TAG, "onVideoDecoderInitialized : $decoderName   $initializedTimestampMs   $initializationDurationMs")
            }

            override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format) {
                L.e(TAG, "onVideoInputFormatChanged : $format  ")
            }

            override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, count: Int, elapsedMs: Long) {
                L.e(TAG, "onDroppedFrames : $count   $elapsedMs ")
            }

            override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                L.e(TAG, "onVideoSizeChanged :  w  $width   h  $height   r   $unappliedRotationDegrees  ratio  : $pixelWidthHeightRatio  ")
            }

            override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, surface: Any, renderTimeMs: Long) {
                L.e(TAG, "onRenderedFirstFrame :  surface ${(surface as? Surface)?.isValid} ")
            }

            override fun onVideoDisabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
                L.e(TAG, "onVideoDisabled : ${counters?.decoderInitCount}")
                // Disabling the video renderer notifies the base class with the original stream.
                onCameraDisabled(stream)
            }

        })

        // Seeks to 0 on a fresh open and to the saved position after an error or a pause.
        player?.playWhenReady = true
        player?.seekTo(lastPlayPosition)
    }


    /**
     * Content type comes from the URI, or from overrideExtension when it is non-empty; setup
     * passes null for it and ignores handler and listener. For example, a path ending in .m3u8
     * gives HLS, and a URI beginning with "rtmp" with no known extension falls to TYPE_OTHER. Any
     * other type throws IllegalStateException.
     */
    private fun buildMediaSource(uri: Uri,
                                 overrideExtension: String?,
                                 handler: Handler?,
                                 listener: MediaSourceEventListener?): MediaSource {

            val dataSourceFactory = buildDataSourceFactory(true)
            val type = if (TextUtils.isEmpty(overrideExtension))
                Util.inferContentType(uri)
            else
                Util.inferContentType(".$overrideExtension")
            when (type) {
                // SmoothStreaming and DASH load chunks through the factory that has a bandwidth
                // meter and the manifest through one without it.
                C.TYPE_SS -> return SsMediaSource.Factory(
                        DefaultSsChunkSource.Factory(dataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(uri)
                C.TYPE_DASH -> return DashMediaSource.Factory(
                        DefaultDashChunkSource.Factory(dataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(uri)
                C.TYPE_HLS -> return HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri)
                C.TYPE_OTHER -> {

                    val str = uri.toString()
                    // The prefix check is case-sensitive, so only lowercase "rtmp" URIs use the
                    // RTMP data source with the default extractors.
                    return if (str.startsWith("rtmp")) {
                        L.d("TYPE_OTHER", "TYPE_RTMP")
                        val rtmpFactory = RtmpDataSourceFactory()
                        val extractorsFactory = DefaultExtractorsFactory()
                        ProgressiveMediaSource.Factory(rtmpFactory, extractorsFactory).createMediaSource(uri)
                    } else {
                        L.d("TYPE_OTHER", "TYPE_OTHER")
                        ProgressiveMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(uri)
                    }
                }
                else -> throw IllegalStateException("Unsupported action: $type")
            }
    }

    /**
     * Creates a new bandwidth meter on each call when asked; needs mParam.context non-null, and
     * HTTP requests go out with the user agent "streamclient".
     */
    private fun buildDataSourceFactory(useBandwidthMeter: Boolean): DataSource.Factory {
        val bandwidthMeter = if (useBandwidthMeter) DefaultBandwidthMeter() else null
        return DefaultDataSourceFactory(mParam?.context!!, bandwidthMeter,
                DefaultHttpDataSourceFactory(
                        "streamclient", bandwidthMeter))
    }


    /**
     * With reset the seek happens first, so the saved position is 0 and the next setup starts from
     * the beginning.
     */
    override fun pause(reset: Boolean) {
        if(reset) {
            player?.seekTo(0)
        }

        lastPlayPosition = player?.currentPosition ?: 0
        player?.playWhenReady = false
    }

    override fun resume() {
        player?.playWhenReady = true
    }

    /**
     * Both modes release the player and the video surface. With isRelease false the player
     * reference, param, surface and position stay for an immediate open. With true they are
     * cleared, so later calls that use player?. do nothing.
     */
    fun close(isRelease: Boolean = true) {
        player?.release()
        mVideoSurface?.release()
        mVideoSurface = null
        if(!isRelease) {
            return
        } else {
            player = null
            mParam = null
            mSurface = null
            lastPlayPosition = 0
        }
    }

    /**
     * Audio play states understood by setVolumePlayState.
     */
    companion object {
        val AUDIO_PLAY_DEFAULT = 0
        val AUDIO_PLAY_START = 1
        val AUDIO_PLAY_STOP = 2
    }
}
