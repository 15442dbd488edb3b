/*
 * Loading phases of AudioSource; only the last two fire whenReady callbacks.
 */
package it.bradatix.buddyfit.utilities.audioplayer

enum class State {
    STATE_CREATED,
    STATE_INIZITALIZING,
    STATE_INIZITALIZED,
    STATE_ERROR
}
