package tv.ralrorix.assistant.base

import android.view.View
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.observer.UIController
import tv.ralrorix.assistant.observer.notify.EventDispatcher

/**
 * A screen whose parts talk through one dispatcher: the controllers added with addController() are
 * bound to the view R.id.live_content by bindControllers(), which also registers the screen itself
 * as an observer (its handlers are found through the app's RalrorixBusIndex); all is unbound when
 * the screen is destroyed.
 */
abstract class BaseNotifyActivity : BaseActivity() {

    val eventDispatcher = EventDispatcher()
    val controllers = ArrayList<UIController<*>>()

    fun addController(controller: UIController<*>) {
        controllers.add(controller)
    }

    fun bindControllers() {
        val root = findViewById<View>(R.id.live_content)
        eventDispatcher.addEventObserver(this)
        for (controller in controllers) {
            controller.bindView(root)
            controller.initAction()
        }
    }

    override fun onDestroy() {
        for (controller in controllers) {
            controller.deInitAction()
            controller.unbindView()
        }
        eventDispatcher.removeEventObserver(this)
        super.onDestroy()
    }
}
