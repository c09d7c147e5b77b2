package tv.ralrorix.lib.entities.response

/**
 * Answer of the log upload token request.
 */
class LogOssBean : BaseResponse()
