package tv.ralrorix.lib.entities.model

/**
 * 添加自定义rtmp平台推流返回实体类
 */
class CustomUrl {
    /**
     * 生成推流地址
     */
    var url: String? = null
}
