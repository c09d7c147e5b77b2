/*
 * Keeps one Module key per known type code and lazily builds the matching BaseModule stage, wiring
 * producers to consumers. Public methods map a type code through queryModule to its registered
 * key, or to a fresh invalid Module(-1) for unknown codes, which turns the operation into a no-op.
 * checkAndCreateModule must have built both ends before linkModule or unlinkModule do anything,
 * since both return silently when either stage is absent. releaseAllModule stops stages newest
 * first and invalidates each key so a later checkAndCreateModule rebuilds it.
 */
package com.ralrorix.stream.control

import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.stream.module.capture.AudioPlayModule
import com.ralrorix.stream.module.capture.VideoCaptureModule
import com.ralrorix.stream.module.capture.rebuild.AudioCaptureModule1
import com.ralrorix.stream.module.demuxer.YuvDemuxerModule
import com.ralrorix.stream.module.encoder.AudioEncoderMoudle
import com.ralrorix.stream.module.encoder.VideoEncoderMoudle
import com.ralrorix.stream.module.muxer.RecordModule
import com.ralrorix.stream.module.muxer.YuvWriteModule
import com.ralrorix.stream.module.output.YuvOutputModule
import com.ralrorix.stream.module.process.GreenFilterProcessModule
import com.ralrorix.stream.module.publish.RtmpPublishModule
import com.ralrorix.stream.module.renderer.RendererModule

import java.util.concurrent.ExecutorService

internal class ModuleManager constructor(private val messageRouter: IMessageRouter) {
    /**
     * Keys are type codes; the Module values are created once in init and reused for the manager's
     * whole life.
     */
    private val avaiableModule: HashMap<Int, Module> = HashMap<Int, Module>()
    /**
     * Module uses identity equality, so changing a key's moduleId never disturbs lookups;
     * insertion order lets releaseAllModule tear down the newest stage first.
     */
    private val streamModules: LinkedHashMap<Module, BaseModule> = LinkedHashMap<Module, BaseModule>()

    init {
        // Each Module here draws a MODULEID, which createModule later replaces with the stage's
        // own getId().
        avaiableModule[Module.VIDEOCAPTURE] = Module(Module.VIDEOCAPTURE)
        avaiableModule[Module.RENDERER] = Module(Module.RENDERER)
        avaiableModule[Module.VIDEOENCODE] = Module(Module.VIDEOENCODE)
        avaiableModule[Module.AUDIOCAPTURE] = Module(Module.AUDIOCAPTURE)
        avaiableModule[Module.AUDIOENCODE] = Module(Module.AUDIOENCODE)
        avaiableModule[Module.PUBLISH] = Module(Module.PUBLISH)
        avaiableModule[Module.RECORD] = Module(Module.RECORD)
        avaiableModule[Module.AUDIOPLAYER] = Module(Module.AUDIOPLAYER)

        avaiableModule[Module.OUTPUT_YUV] = Module(Module.OUTPUT_YUV)
        avaiableModule[Module.INPUT_YUV] = Module(Module.INPUT_YUV)
        avaiableModule[Module.SAVE_YUV] = Module(Module.SAVE_YUV)
        avaiableModule[Module.GREEN_PROCESS] = Module(Module.GREEN_PROCESS)
    }

    private fun queryModule(id: Int): Module {
        // Unknown codes yield a throwaway invalid Module instead of null, so callers need one
        // isInvalid check; for example queryModule(12) gives Module(-1), and getModule(12) returns
        // null.
        return avaiableModule[id] ?: Module(-1)
    }

    fun getModule(id: Int): BaseModule? {
        val realModule = queryModule(id)
        if (realModule.isInvalid()) {
            return null
        }
        return streamModules[realModule]
    }

    /**
     * Fans one producer out to each consumer in turn; a skipped link for one consumer does not
     * stop the rest.
     */
    fun linkModule(producer: Int, vararg consumers: Int) {
        consumers.forEach {
            linkModule(producer, it)
        }
    }

    fun linkModule(producer: Int, consumer: Int) {
        val realProducer = queryModule(producer)
        val realConsumer = queryModule(consumer)
        if (realProducer.isInvalid() || realConsumer.isInvalid()) {
            return
        }
        // Both stages must already exist via checkAndCreateModule; otherwise the link is skipped
        // without error.
        val produceModule = streamModules[realProducer] ?: return
        val consumerModule = streamModules[realConsumer] ?: return
        produceModule.addOutput(consumerModule)
    }

    fun unlinkModule(producer: Int, consumer: Int) {
        val realProducer = queryModule(producer)
        val realConsumer = queryModule(consumer)
        if (realProducer.isInvalid() || realConsumer.isInvalid()) {
            return
        }
        val produceModule = streamModules[realProducer] ?: return
        val consumerModule = streamModules[realConsumer] ?: return
        produceModule.removeOutput(consumerModule)
    }

    fun checkAndCreateModule(module: Int, executor: ExecutorService): Boolean {
        val availableModule = queryModule(module)
        if (availableModule.isInvalid()) {
            return false
        }
        return checkAndCreateModule(availableModule, executor)
    }

    fun stopModule(module: Int) {
        val realModule = queryModule(module)
        if (realModule.isInvalid()) {
            return
        }
        stopModule(realModule)
    }

    fun startModule(module: Int, executor: ExecutorService) {
        val realModule = queryModule(module)
        if (realModule.isInvalid()) {
            return
        }
        startModule(realModule, executor)
    }

    fun releaseAllModule() {
        val temps = streamModules.entries
        //倒序释放模型
        temps.reversed().forEach {
            //释放时将ID置为无效值，切记！
            it.key.moduleId = -1
            it.value.stopModule(true)
        }
        streamModules.clear()
    }

    private fun stopModule(module: Module) {
        // Stopping keeps the stage registered, so startModule or checkAndCreateModule can start it
        // again without rebuilding.
        streamModules[module]?.stopModule() ?:return
    }

    private fun startModule(module: Module, executor: ExecutorService) {
        streamModules[module]?.startModule(executor) ?: return
    }

    private fun checkAndCreateModule(module: Module, executor: ExecutorService): Boolean {
        // A stage is built when its key was invalidated or no stage exists; otherwise the existing
        // one is reused. After releaseAllModule, moduleId is -1 and the map is empty, so a new
        // BaseModule is created.
        if (module.moduleId == -1 || streamModules[module] == null) {
            createModule(module)?.apply {
                streamModules[module] = this
            }
        }
        // Runs on every call, so an existing stage also gets startModule again; the result reports
        // only whether a stage is registered, not whether it started.
        startModule(module, executor)
        return streamModules[module] != null
    }

    private fun createModule(module: Module): BaseModule? {
        // Each listed type code maps to exactly one stage class; any other code yields null.
        val ret = when (module.moduleType) {
            Module.VIDEOCAPTURE -> {
                com.ralrorix.stream.module.capture.VideoCaptureModule(messageRouter)
            }
            Module.AUDIOCAPTURE -> {
                AudioCaptureModule1(messageRouter)
            }
            Module.VIDEOENCODE -> {
                VideoEncoderMoudle(messageRouter)
            }
            Module.AUDIOENCODE -> {
                AudioEncoderMoudle(messageRouter)
            }
            Module.PUBLISH -> {
                RtmpPublishModule(messageRouter)
            }
            Module.RECORD -> {
                RecordModule(messageRouter)
            }
            Module.AUDIOPLAYER -> {
                AudioPlayModule(messageRouter)
            }
            Module.RENDERER -> {
                RendererModule(messageRouter)
            }
            Module.OUTPUT_YUV -> {
                YuvOutputModule(messageRouter)
            }
            Module.INPUT_YUV -> {
                YuvDemuxerModule(messageRouter)
            }
            Module.SAVE_YUV -> {
                YuvWriteModule(messageRouter)
            }
            Module.GREEN_PROCESS -> {
                GreenFilterProcessModule(messageRouter)
            }
            else -> {
                null
            }
        }
        // On failure the key is marked -1 so the next checkAndCreateModule retries; on success it
        // takes the stage's own ID.
        if (ret == null) {
            module.moduleId = -1
        } else {
            module.moduleId = ret.getId()
        }
        return ret
    }
}
