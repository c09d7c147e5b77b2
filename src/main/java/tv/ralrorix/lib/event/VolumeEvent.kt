package tv.ralrorix.lib.event

/**
 * 音量变化通知
 */
class VolumeEvent {
}
