/*
 * Offers three buttons, one per unit, and marks the stored one as selected. A tap writes that
 * unit's name to the preference, notifies the opener and closes. The enum converts between the
 * stored string and a unit with a label.
 */
package it.bradatix.buddyfit.navigation.running.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.button.MaterialButton

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.base.BaseBottomSheet
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

/**
 * Picks the value shown large while running. The choice is stored as the unit's name in the
 * running main-info preference, which RunningMapFragment reads.
 */
class RunningSettingsMainInfoBottomSheet : BaseBottomSheet() {

    /**
     * label is a string resource id that the settings sheet shows with getString.
     */
    enum class MainInfoUnit(val label: Int) {
        Distance(R.string.running_distance),
        Time(R.string.running_duration),
        Pace(R.string.running_pace);

        /**
         * from compares against the enum name, case-sensitively: "Pace" gives Pace, while "pace"
         * or null gives Distance.
         */
        companion object {
            /** A missing or unknown preference means distance, as the tracker shows it. */
            fun from(value: String?): MainInfoUnit = values().firstOrNull { it.toString() == value } ?: Distance
        }
    }

    /**
     * Set by the opener; while it is null, a choice is only stored.
     */
    private var onMainInfoSelected: (() -> Unit)? = null

    fun setOnMainInfoSelected(onSelected: () -> Unit) {
        onMainInfoSelected = onSelected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_running_settings_main_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no stored preference, Distance counts as current and its button is selected.
        val current = MainInfoUnit.from(repository?.preferences?.runningMainInfoSettings)
        mapOf(R.id.mainInfoDistance to MainInfoUnit.Distance, R.id.mainInfoTime to MainInfoUnit.Time, R.id.mainInfoPace to MainInfoUnit.Pace)
            .forEach { (id, unit) ->
                view.findViewById<MaterialButton>(id).apply {
                    // Only the button of the current unit is selected.
                    isSelected = unit == current
                    setSafeOnClickListener {
                        // Stores the name, for example "Time". It is written before the callback,
                        // so the opener's refresh reads the new value.
                        repository?.preferences?.runningMainInfoSettings = unit.toString()
                        onMainInfoSelected?.invoke()
                        dismiss()
                    }
                }
            }
    }
}
