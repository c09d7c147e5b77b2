package tv.ralrorix.assistant.utils

object RegexUtil {

    /**
     * A live's name: 1 to 30 characters of Chinese, letters, digits, spaces and common
     * punctuation, not blank.
     */
    @JvmStatic
    fun isLivename(name: String): Boolean =
        name.isNotBlank() && name.matches(Regex("[\\u4e00-\\u9fa5\\w \\-,.!?，。！？、:：()（）《》“”]{1,30}"))
}
