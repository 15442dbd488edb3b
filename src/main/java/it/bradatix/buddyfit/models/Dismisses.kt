package it.bradatix.buddyfit.models

/**
 * Prompts the user has closed, stored in preferences so they are not shown again. A null flag
 * means the prompt was never dismissed.
 */
class Dismisses {
    var confirmEmail: Boolean? = null
}
