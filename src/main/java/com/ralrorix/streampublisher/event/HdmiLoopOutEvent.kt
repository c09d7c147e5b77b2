/*
 * Carries one mutable Boolean switch for an HDMI loop-out toggle.
 */
package com.ralrorix.streampublisher.event

class HdmiLoopOutEvent /**
 * 开关
 */
    (var switch: Boolean)
