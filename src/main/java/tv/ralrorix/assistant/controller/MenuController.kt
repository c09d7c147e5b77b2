/*
 * Declares an empty controller class with no members or behavior.
 */
package tv.ralrorix.assistant.controller

class MenuController
