/*
 * Renders a vertical list of survey cards: with() installs SurveysAdapter on the inflated
 * RecyclerView, and that adapter picks, for each survey, an open or a completed layout depending
 * on whether an answer is present. Open surveys show the program tag, up to three trainer
 * pictures, the question and a nested SurveysAnswersAdapter of answer buttons. Every click goes to
 * the single onClick callback as (surveyId, answerKey). The inflate in init must run before
 * with(), since with() looks up surveysRv among the inflated children.
 */
package it.bradatix.buddyfit.home.forYou.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class SurveysView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    init {
        // Attaching to this makes the inflated layout a child of the FrameLayout, so later
        // findViewById calls on this view reach its children.
        LayoutInflater.from(context).inflate(R.layout.home_item_for_you_surveys, this, true)
    }

    /**
     * Replaces the adapter and layout manager on every call, so calling it again rebinds the list
     * from scratch.
     */
    fun with(surveys: List<ForYouContent.Survey>?, username: String?, onClick: (String?, String?) -> Unit) {
        findViewById<RecyclerView>(R.id.surveysRv).adapter = SurveysAdapter(surveys, username, onClick)
        findViewById<RecyclerView>(R.id.surveysRv).layoutManager = LinearLayoutManager(context)
    }

    class SurveysAdapter(
        private val surveys: List<ForYouContent.Survey>?,
        private val username: String?,
        private val onClick: (String?, String?) -> Unit
    ) : RecyclerView.Adapter<SurveysAdapter.ViewHolder>() {

        // The view type is the layout resource to inflate
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return ViewHolder(view)
        }

        /**
         * A null answer maps to the open layout and any non-null answer to the completed one;
         * onBindViewHolder branches on the same test, so each branch only looks up ids that exist
         * in the layout it was given.
         */
        override fun getItemViewType(position: Int): Int {
            val survey = surveys?.get(position)
            return if (survey?.answer == null) R.layout.home_item_for_you_survey else R.layout.home_item_for_you_survey_completed
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val survey = surveys?.get(position)
            val program = survey?.surveyProgramTopic
            holder.itemView.apply {
                if (survey?.answer == null) {
                    findViewById<TextView>(R.id.surveyTag).text = program?.name
                    // Trainers are handled by index, and only the first three get a picture. Index
                    // 0 hides cards 2 and 3, and each later index re-shows its own card; with two
                    // trainers, card 2 ends visible and card 3 hidden.
                    program?.trainers?.forEachIndexed { index, trainer ->
                        when (index) {
                            0 -> {
                                findViewById<ImageView>(R.id.trainer1Image).setCroppedImageWithUrl(trainer?.profilePicture)
                                findViewById<MaterialCardView>(R.id.trainer2Card).isVisible = false
                                findViewById<MaterialCardView>(R.id.trainer3Card).isVisible = false
                            }

                            1 -> {
                                findViewById<MaterialCardView>(R.id.trainer2Card).isVisible = true
                                findViewById<ImageView>(R.id.trainer2Image).setCroppedImageWithUrl(trainer?.profilePicture)
                                findViewById<MaterialCardView>(R.id.trainer3Card).isVisible = false
                            }

                            2 -> {
                                findViewById<MaterialCardView>(R.id.trainer3Card).isVisible = true
                                findViewById<ImageView>(R.id.trainer3Image).setCroppedImageWithUrl(trainer?.profilePicture)
                            }
                        }
                    }
                    // Each @userName placeholder becomes the username, or is removed when username
                    // is null.
                    findViewById<TextView>(R.id.surveyQuestion).text = survey?.question?.replace("@userName", username ?: "")
                    // A new answers adapter is built on every bind; the answer key it reports is
                    // paired here with this survey's id.
                    findViewById<RecyclerView>(R.id.surveyAnswersRv).adapter = SurveysAnswersAdapter(survey?.answers) {
                        onClick(survey?.surveyId, it)
                    }
                    findViewById<RecyclerView>(R.id.surveyAnswersRv).layoutManager = LinearLayoutManager(this.context)
                } else {
                    findViewById<TextView>(R.id.surveyTitle).text = program?.name
                    findViewById<TextView>(R.id.surveyReceived).text = resources.getString(R.string.survey_feedback_received, username)
                    findViewById<MaterialButton>(R.id.changeSurveyAnswer).setSafeOnClickListener {
                        // Null as the second argument separates the change-answer button from an
                        // answer choice.
                        onClick(survey?.surveyId, null)
                    }
                }
            }

        }

        /**
         * A null list counts as empty, so no bind or view-type lookup is ever requested.
         */
        override fun getItemCount(): Int = surveys?.size ?: 0

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    class SurveysAnswersAdapter(
        private val answers: List<ForYouContent.Survey.SurveyAnswer>?,
        private val onClick: (String?) -> Unit
    ) : RecyclerView.Adapter<SurveysAnswersAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_survey_answer, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val answer = answers?.get(position)
            holder.itemView.apply {
                findViewById<MaterialButton>(R.id.surveyAnswerButton).text = answer?.label
                // The shown label and the reported key come from the same answer; a null answer
                // reports a null key.
                findViewById<MaterialButton>(R.id.surveyAnswerButton).setSafeOnClickListener { onClick(answer?.key) }
            }
        }

        override fun getItemCount(): Int = answers?.size ?: 0

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

}
