package it.bradatix.buddyfit.utilities.layouts.trainer

/**
 * Told when the button of a trainer card is tapped.
 */
interface TrainerCardInterface {
    fun onTrainerCardButtonClick(idTrainer: String)
}
