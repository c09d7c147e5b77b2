package tv.ralrorix.lib.event

/**
 * 登录超时事件
 */

class LoginExpired
