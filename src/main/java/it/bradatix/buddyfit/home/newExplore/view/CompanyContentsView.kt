/*
 * Shows a company's logo, a fixed section title and a list of its classes; the host calls with()
 * after construction, and the layout inflated in init supplies the views it fills.
 */
package it.bradatix.buddyfit.home.newExplore.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newModels.BuddyfitCompanyClasses
import it.bradatix.buddyfit.utilities.extensions.setImage
import kotlinx.android.synthetic.main.home_item_new_explore_company.view.*

class CompanyContentsView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.home_item_new_explore_company, this, true)
    }

    fun with(
        companyClasses: BuddyfitCompanyClasses?,
        onClickWorkout: (subClassId: String, downloadFile: Boolean) -> Unit
    ) {
        val companyLogoUrl = companyClasses?.company?.companyLogoUrl
        companyLogo.setImage(companyLogoUrl)
        companyName.text =
            context.getString(R.string.fragment_explore_company_workouts_title)
        // A null companyClasses gives a null class list here; taps pass straight through with the
        // class id and download flag.
        companyList.workouts(companyClasses?.classes)
            .onClickWorkout(onClickWorkout)
            .build()
    }
}
