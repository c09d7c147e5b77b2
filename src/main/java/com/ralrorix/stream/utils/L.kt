package com.ralrorix.stream.utils

/**
 * The same log as com.ralrorix.stream.L, under the name the engine's modules import.
 */
typealias L = com.ralrorix.stream.L
