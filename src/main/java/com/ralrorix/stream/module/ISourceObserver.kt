/*
 * Receiving side of module-to-module data flow, called with each item an upstream module produces.
 */
package com.ralrorix.stream.module

/**
 *
 * @Description: 模块间的输入输出接口
 */

interface ISourceObserver {
    fun onSourceAvailable(data: Any)
}
