/*
 * Callback through which a screen receives an activity status as a plain integer.
 */
package tv.ralrorix.assistant.view

interface HomeView : IBaseView {
    fun onCheckActiveStatus(status: Int)
}
