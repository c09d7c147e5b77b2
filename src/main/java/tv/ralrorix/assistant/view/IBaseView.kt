/*
 * Empty marker interface that serves as the common parent of the screen callback interfaces.
 */
package tv.ralrorix.assistant.view

interface IBaseView
