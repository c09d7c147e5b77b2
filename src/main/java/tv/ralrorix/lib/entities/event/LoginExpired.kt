package tv.ralrorix.lib.entities.event

//登录失效
class LoginExpired
