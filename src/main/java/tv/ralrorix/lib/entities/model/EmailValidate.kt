/*
 * Holds one flag from an email check: whether the email is registered.
 */
package tv.ralrorix.lib.entities.model

class EmailValidate {
    var isRegister = false
}
