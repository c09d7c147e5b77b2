package com.ralrorix.yunxibus

/** Thread mode declared for a subscriber method. */
enum class ThreadMode {
    /**
     * Every subscriber method carries one of these modes; Subscribe defaults to POSTING.
     */
    POSTING,
    MAIN,
    MAIN_ORDERED,
    BACKGROUND,
    ASYNC
}
