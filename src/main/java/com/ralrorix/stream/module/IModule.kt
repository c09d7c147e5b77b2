/*
 * Contract for a pipeline module: start and stop lifecycle, fan-out outputs to ISourceObserver, id
 * and state queries, plus IMessageHandler messaging.
 */
package com.ralrorix.stream.module

import com.ralrorix.stream.message.IMessageHandler

import java.util.concurrent.ExecutorService

/**
 *
 * @Description: 模块接口
 */

interface IModule: IMessageHandler {

    fun startModule(executor: ExecutorService)

    fun stopModule(released: Boolean = false)


    fun addOutput(output: ISourceObserver)

    fun removeOutput(output: ISourceObserver)


    fun getId(): Int

    fun getModuleState(): ModuleState
}
