package tv.ralrorix.lib.observer

/**
 * 空presenter
 */
class NullPresenter : BaseLivePresenter<IControllerInterface>()
