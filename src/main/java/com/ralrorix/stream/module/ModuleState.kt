/*
 * Lifecycle stages of a module, from idle through running and stopping to thread exit.
 */
package com.ralrorix.stream.module

enum class ModuleState {
    IDLE,
    STARTED,
    RUNNING,
    STOPPING,
    STOPPED,
    EXITING
}
