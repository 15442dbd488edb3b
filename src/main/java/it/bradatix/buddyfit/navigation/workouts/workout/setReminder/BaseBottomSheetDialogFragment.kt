package it.bradatix.buddyfit.navigation.workouts.workout.setReminder

import it.bradatix.buddyfit.navigation.base.BaseBottomSheet

/**
 * Base of the reminder sheet: the app's bottom sheet.
 */
open class BaseBottomSheetDialogFragment : BaseBottomSheet()
