package com.ralrorix.stream.model

/**
 *
 * @property smooth 边缘平滑度
 * @property similarity 抠像区域大小
 * @property spill 溢色抑制
 * @property mask 模糊选择0绿色1蓝色
 */
class GreenFilter constructor(view: View?,var smooth: Float, var similarity: Float, var spill: Float, var mask: Int) : Filter(view) {
    /**
     * These are the accepted values for mask: 0 is green and 1 is blue. The constructor accepts
     * any Int.
     */
    companion object {
        val MASK_GREEN = 0
        val MASK_BLUE = 1
    }
}
