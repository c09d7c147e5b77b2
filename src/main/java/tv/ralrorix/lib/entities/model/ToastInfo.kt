package tv.ralrorix.lib.entities.model

/**
 * @param layoutId   Toast布局文件
 * @param message    Toast消息的显示内容
 * @param duration   Toast显示的时长
 * @param position   Toast显示的位置，位置可以参考Gravity的属性值
 * @param x          Toast基于Gravity的X轴偏移
 * @param y          Toast基于Gravity的Y轴偏移
 */
class ToastInfo (
        var layoutId: Int,
        var message: String,
        var duration: Int,
        var position: Int,
        var x: Int,
        var y: Int
)
