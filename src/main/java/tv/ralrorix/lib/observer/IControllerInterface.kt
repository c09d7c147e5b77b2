package tv.ralrorix.lib.observer

/**
 * 负责View管理的接口
 * 所有Controller View业务服务接口，必须从此接口继承
 */
interface IControllerInterface
