/*
 * Maps each of 14 stream-module and proxy classes to a SubscriberInfo that lists that class's
 * handler method names, the event type each one receives, and its thread mode, which is
 * ThreadMode.POSTING in every entry. The static initializer builds all entries once through
 * putIndex, and getSubscriberInfo then answers lookups by class from the finished map. Method
 * names are plain strings, so they are tied to the subscriber classes only by matching text.
 * Renaming a listed method, or changing its parameter type, without changing its entry here leaves
 * the index out of step with that class.
 */
package com.ralrorix.stream;

import com.ralrorix.yunxibus.SubscriberInfo;
import com.ralrorix.yunxibus.SubscriberInfoIndex;
import com.ralrorix.yunxibus.SubscriberMethodInfo;
import com.ralrorix.yunxibus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/**
 * The table is fixed at class loading: putIndex is private and is called only from the static
 * block, so no entries can be added or removed afterwards.
 */
public class RalrorixBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber Class. The HashMap has no synchronization, but every put
     * happens inside the static initializer, and the JVM finishes class initialization before
     * another thread can use the class, so readers see the complete map; any write added outside
     * the static block would lose that guarantee.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Most proxy entries take Stream. onDemuxerCompleted is registered with a null event type,
        // and it is stored exactly as given because neither this block nor putIndex checks event
        // types. onStreamAvailable and onStreamDisable are listed again under VideoCaptureModule
        // with the same Stream type. debugOutputDataCallback is the one entry here whose type is a
        // platform class, android.graphics.Bitmap.
        putIndex(new SubscriberInfo(com.ralrorix.stream.control.RalrorixStreamProxy.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onStreamDisable", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onVideoStreamAddFailed", com.ralrorix.stream.model.StreamFailure.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onCustomVideoStart", com.ralrorix.stream.model.CustomSurface.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onCustomVideoStop", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onVideoStreamAddSuccess", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onStreamAvailable", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onVideoNoSupport", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onAudioNoSupport", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onPublishStatusChanged", com.ralrorix.stream.model.PublishMsg.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onAudioDataCallback", com.ralrorix.stream.model.StreamData.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onOutputDataCallback", com.ralrorix.stream.model.OutputModel.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("debugOutputDataCallback", android.graphics.Bitmap.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onDemuxerCompleted", null, ThreadMode.POSTING),
        }));

        // Pairs a start entry that takes a config object with a stop entry whose event type is
        // null; RtmpPublishModule, YuvDemuxerModule and RecordModule below follow the same
        // pattern.
        putIndex(new SubscriberInfo(com.ralrorix.stream.module.output.YuvOutputModule.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("startOutput", com.ralrorix.stream.OutputConfig.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("stopOutput", null, ThreadMode.POSTING),
        }));

        // requestStartPublish takes PublishConfig, which, like OutputConfig above, sits directly
        // in com.ralrorix.stream rather than in the model package.
        putIndex(new SubscriberInfo(com.ralrorix.stream.module.publish.RtmpPublishModule.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("requestStartPublish", com.ralrorix.stream.PublishConfig.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestStopPublish", null, ThreadMode.POSTING),
        }));

        // The 36 entries share few event types: the 14 setters from setWhiteBlance to setZoom all
        // take IntWrapper, 11 entries take Stream and 4 take BooleanWrapper. In this table the
        // parameter type therefore does not tell these methods apart; only the name string does.
        // Each string must match the declared method exactly as spelled, for example
        // setBrightnesss and videoSetVulume.
        putIndex(new SubscriberInfo(com.ralrorix.stream.module.capture.VideoCaptureModule.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onStreamAvailable", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onStreamDisable", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("debugEnableOutputYuv", com.ralrorix.stream.utils.BooleanWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setDebugOutputStreamYuv", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestAddStream", com.ralrorix.stream.model.StreamConfig.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestRemoveStream", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("pauseVideoAndSeekToBegin", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("pauseVideo", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("resumeVideo", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("seekToBeginVideo", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("videoSetVulume", com.ralrorix.stream.model.VideoVolumeSetting.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("getVideoSource", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("setCameraFlash", com.ralrorix.stream.camera.CameraParam.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setWhiteBlance", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("autoWhiteBlance", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setBrightnesss", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setSharpness", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setContrast", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setSaturation", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setTwinkle", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setBacklight", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setImageStable", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setExpAutoMode", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setExpAutoPriority", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setFocusDistances", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setAutoFocusMode", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setZoom", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setCameraParam", com.ralrorix.stream.camera.CameraParam.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setCameraFocus", com.ralrorix.stream.model.FocusParam.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("addProcessStream", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("addCustomStream", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("removeCustomStream", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setUseVTCamera", com.ralrorix.stream.utils.BooleanWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setUseSystemUsbCamera", com.ralrorix.stream.utils.BooleanWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setEnableDataCallback", com.ralrorix.stream.utils.BooleanWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onCustomDataCallback", com.ralrorix.stream.model.CustomData.class, ThreadMode.POSTING),
        }));

        // resetAudioEncode takes MediaConfig, whereas resetVideoEncode in VideoEncoderMoudle below
        // is listed with a null event type, so the two encoders' reset entries do not have the
        // same shape.
        putIndex(new SubscriberInfo(com.ralrorix.stream.module.encoder.AudioEncoderMoudle.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("startAudioEncode", com.ralrorix.stream.model.MediaConfig.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("stopAudioEncode", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("resetAudioEncode", com.ralrorix.stream.model.MediaConfig.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("getAudioCsd", null, ThreadMode.POSTING),
        }));

        // Both entries have a null event type, so the index records no parameter type for either
        // method of this class.
        putIndex(new SubscriberInfo(com.ralrorix.stream.module.muxer.YuvWriteModule.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("startWriteYuv", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("stopWriteYuv", null, ThreadMode.POSTING),
        }));

        // requestAddSurface takes SurfaceParam, while requestRemoveSurface takes IntWrapper.
        // addEncodeSurface and requestStartOutput share EncodeSurfaceParam, and
        // editSurfaceSceneView and editSurfaceSceneFilter share EditorModel, so within each pair
        // the entries differ only by name. addOutputSurface, removeOutputSurface,
        // removeEncodeSurface and requestStopOutput carry null event types.
        putIndex(new SubscriberInfo(com.ralrorix.stream.module.renderer.RendererModule.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("setNoSignalBackground", com.ralrorix.stream.model.BackgroundScene.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setLoadingBackground", com.ralrorix.stream.model.BackgroundScene.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setSurfaceBackground", com.ralrorix.stream.model.BackgroundScene.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("captureStreamSignal", com.ralrorix.stream.utils.BooleanWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("captureStreamLoading", com.ralrorix.stream.utils.BooleanWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("removeSurfaceBackground", com.ralrorix.stream.model.BackgroundScene.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("addOutputSurface", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("removeOutputSurface", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestAddSurface", com.ralrorix.stream.model.SurfaceParam.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestRemoveSurface", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("addEncodeSurface", com.ralrorix.stream.model.EncodeSurfaceParam.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("removeEncodeSurface", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("flipOutputSurfaceVertical", com.ralrorix.stream.utils.BooleanWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("flipOutputSurfaceHorizontal", com.ralrorix.stream.utils.BooleanWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestStartOutput", com.ralrorix.stream.model.EncodeSurfaceParam.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestStopOutput", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestOutputFps", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("resumeSurfaceRenderer", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("pauseSurfaceRenderer", com.ralrorix.stream.utils.IntWrapper.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("editSurfaceSceneView", com.ralrorix.stream.model.EditorModel.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("editSurfaceSceneFilter", com.ralrorix.stream.model.EditorModel.class, ThreadMode.POSTING),
        }));

        // Holds the same five entries as AudioCaptureModule below, with identical names and event
        // types, plus enableAudioRecording. A change to one of the shared entries should be
        // checked against the other list.
        putIndex(new SubscriberInfo(com.ralrorix.stream.module.capture.rebuild.AudioCaptureModule1.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("requestAddStream", com.ralrorix.stream.model.StreamConfig.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestRemoveStream", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestSelectAudioStream", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestUnselectAudioStream", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setAudioGain", com.ralrorix.stream.model.AudioGain.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("enableAudioRecording", com.ralrorix.stream.utils.BooleanWrapper.class, ThreadMode.POSTING),
        }));

        // Its single entry repeats videoSetVulume from VideoCaptureModule with the same
        // VideoVolumeSetting type.
        putIndex(new SubscriberInfo(com.ralrorix.stream.module.capture.AudioPlayModule.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("videoSetVulume", com.ralrorix.stream.model.VideoVolumeSetting.class, ThreadMode.POSTING),
        }));

        // requestAddStream and requestRemoveStream also appear under VideoCaptureModule with the
        // same StreamConfig and Stream types.
        putIndex(new SubscriberInfo(com.ralrorix.stream.module.capture.AudioCaptureModule.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("requestAddStream", com.ralrorix.stream.model.StreamConfig.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestRemoveStream", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestSelectAudioStream", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("requestUnselectAudioStream", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("setAudioGain", com.ralrorix.stream.model.AudioGain.class, ThreadMode.POSTING),
        }));

        // inputEncodeData is the only entry that takes MediaFrame. Apart from startVideoEncode,
        // the other four entries (stop, reset, drain and getVideoCsd) all have null event types.
        putIndex(new SubscriberInfo(com.ralrorix.stream.module.encoder.VideoEncoderMoudle.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("startVideoEncode", com.ralrorix.stream.model.MediaConfig.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("stopVideoEncode", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("resetVideoEncode", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("inputEncodeData", com.ralrorix.stream.model.MediaFrame.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("drainVideoEncode", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("getVideoCsd", null, ThreadMode.POSTING),
        }));

        // onCustomVideoStart and onCustomVideoStop repeat the RalrorixStreamProxy entries with the
        // same event types, so the two lists must agree if those events change.
        putIndex(new SubscriberInfo(com.ralrorix.stream.module.process.GreenFilterProcessModule.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("saveGreenProcess", null, ThreadMode.POSTING),
            new SubscriberMethodInfo("onCustomVideoStart", com.ralrorix.stream.model.CustomSurface.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("onCustomVideoStop", com.ralrorix.stream.Stream.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("startGreenProcess", com.ralrorix.stream.model.GreenProcessSetting.class, ThreadMode.POSTING),
        }));

        // startDemuxer takes DemuxerConfig, and stopDemuxer has a null event type, as does the
        // proxy's onDemuxerCompleted.
        putIndex(new SubscriberInfo(com.ralrorix.stream.module.demuxer.YuvDemuxerModule.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("startDemuxer", com.ralrorix.stream.model.DemuxerConfig.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("stopDemuxer", null, ThreadMode.POSTING),
        }));

        // Last of the 14 classes, following the config-start and null-stop pattern: startRecord
        // takes RecordConfig and stopRecord has no event type.
        putIndex(new SubscriberInfo(com.ralrorix.stream.module.muxer.RecordModule.class, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("startRecord", com.ralrorix.stream.model.RecordConfig.class, ThreadMode.POSTING),
            new SubscriberMethodInfo("stopRecord", null, ThreadMode.POSTING),
        }));

    }

    /**
     * Uses getSubscriberClass() as the key. HashMap.put replaces any earlier value for an equal
     * key, so listing a class twice would silently keep only the later SubscriberInfo and drop the
     * earlier method list. Each of the 14 classes above appears exactly once.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Looks up the class by exact Class equality and does not walk the type hierarchy. A
        // subclass of an indexed class, or any class not listed, therefore yields null, and
        // HashMap.get accepts a null argument without throwing.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
