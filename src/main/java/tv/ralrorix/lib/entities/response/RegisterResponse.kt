package tv.ralrorix.lib.entities.response

/**
 * 注册成功响应
 */
class RegisterResponse : BaseResponse()
