/*
 * Runs the feedback screen for a mindfulness guide, where the user picks a star rating, optionally
 * toggles reasons and writes a comment, and then sends it. onViewCreated reads the guide id and
 * picture URL from the arguments and requests the feedback configuration. Only a successful
 * response leads to showLayout, which wires up the rating bar. Each rating from 1 to 5 installs a
 * fresh ReasonAdapter with that star count's reasons, clears the comment and turns the send button
 * from closing into sending. sendFeedback then reads the rating, the adapter's selected keys and
 * the comment, posts them, and closes the screen.
 */
package it.bradatix.buddyfit.navigation.mindfulness.guides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.CoroutineResult
import it.bradatix.buddyfit.models.FeedbackReasons
import it.bradatix.buddyfit.models.base.KeyValue
import it.bradatix.buddyfit.models.mindfulness.requests.MindfulnessFeedbackRequest
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.setCroppedImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseFragment::class)
class MindfulnessFeedbackFragment : Hilt_MindfulnessFeedbackFragment(R.layout.fragment_mindfulness_feedback) {

    /**
     * Set only from a successful configuration response. It can still be null if that response has
     * no reasons, and then every rating falls back to an empty list.
     */
    private var feedbackReasons: FeedbackReasons? = null
    /**
     * Null when the "id" argument is absent, and passed unchanged into the request.
     */
    private var guideId: String? = null
    private var guidePictureUrl: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.gray1d)

        // Closes without sending anything, whatever has been rated.
        requireView().findViewById<MaterialButton>(R.id.close).setSafeOnClickListener {
            onBackPressed()
        }

        requireView().findViewById<RecyclerView>(R.id.reasonsRv).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Hidden until a rating from 1 to 5 calls enableSendFeedback.
        requireView().findViewById<AppCompatEditText>(R.id.commentsEditText).visibility = View.GONE

        guideId = arguments?.getString("id")
        guidePictureUrl = arguments?.getString("image_url_key")

        getFeedbackConf()
    }

    /**
     * Nothing is requested when the repository or its mindfulness member is null, and any
     * non-success result is ignored. In both cases the rating bar gets no listener, so rating the
     * guide changes nothing. The coroutine is tied to the view lifecycle, so it is cancelled if
     * the view goes away before the call finishes.
     */
    private fun getFeedbackConf() {
        repository?.mindfulness?.let {
            viewLifecycleOwner.lifecycleScope.launch {
                val request = CoroutineResult.safeApiCall { it.getFeedbackConf() }
                when (request) {
                    is CoroutineResult.Success -> {
                        feedbackReasons = request.data?.feedbackReasons
                        showLayout()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Until a valid rating is chosen, the send button behaves exactly like the close button.
     */
    private fun showLayout() {
        requireView().findViewById<ImageView>(R.id.imageMeditation)
            .setCroppedImageWithUrl(guidePictureUrl)
        // The float rating is truncated, so 4.5 would become 4 and pick the four-star texts and
        // reasons.
        requireView().findViewById<AppCompatRatingBar>(R.id.ratingBar).setOnRatingBarChangeListener { _, rating, _ ->
            onRatingChange(rating.toInt())
        }

        requireView().findViewById<MaterialButton>(R.id.sendFeedbackButton).setSafeOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Makes the help text fully opaque and light on any rating. Each valid rating then sets that
     * star count's title and subtitle and swaps in its reason list; for example, 2 shows twoStars.
     */
    private fun onRatingChange(newRating: Int) {
        requireView().findViewById<TextView>(R.id.helpUs)?.alpha = 1f
        requireView().findViewById<TextView>(R.id.helpUs)
            .setTextColor(ResourcesCompat.getColor(resources, R.color.lightWhite, null))

        // A rating of 0, or anything else outside 1 to 5, returns early after setting the send
        // button back to only closing the screen.
        when (newRating) {
            1 -> {
                requireView().findViewById<TextView>(R.id.rateMeditation)?.text =
                    context?.getString(R.string.fragment_class_feedback_1_title)
                requireView().findViewById<TextView>(R.id.helpUs)?.text =
                    context?.getString(R.string.fragment_class_feedback_1_subtitle)
                resetFeedbackReasons(feedbackReasons?.oneStars ?: listOf())
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.rateMeditation)?.text =
                    context?.getString(R.string.fragment_class_feedback_2_title)
                requireView().findViewById<TextView>(R.id.helpUs)?.text =
                    context?.getString(R.string.fragment_class_feedback_2_subtitle)
                resetFeedbackReasons(feedbackReasons?.twoStars ?: listOf())
            }
            3 -> {
                requireView().findViewById<TextView>(R.id.rateMeditation)?.text =
                    context?.getString(R.string.fragment_class_feedback_3_title)
                requireView().findViewById<TextView>(R.id.helpUs)?.text =
                    context?.getString(R.string.fragment_class_feedback_3_subtitle)
                resetFeedbackReasons(feedbackReasons?.threeStars ?: listOf())
            }
            4 -> {
                requireView().findViewById<TextView>(R.id.rateMeditation)?.text =
                    context?.getString(R.string.fragment_class_feedback_4_title)
                requireView().findViewById<TextView>(R.id.helpUs)?.text =
                    context?.getString(R.string.fragment_class_feedback_4_subtitle)
                resetFeedbackReasons(feedbackReasons?.fourStars ?: listOf())
            }
            5 -> {
                requireView().findViewById<TextView>(R.id.rateMeditation)?.text =
                    context?.getString(R.string.fragment_class_feedback_5_title)
                requireView().findViewById<TextView>(R.id.helpUs)?.text =
                    context?.getString(R.string.fragment_class_feedback_5_subtitle)
                resetFeedbackReasons(feedbackReasons?.fiveStars ?: listOf())
            }
            else -> {
                requireView().findViewById<MaterialButton>(R.id.sendFeedbackButton).setSafeOnClickListener {
                    onBackPressed()
                }
                return
            }
        }

        // Reached only for ratings 1 to 5, because every other value returns early.
        enableSendFeedback()
    }

    /**
     * A new adapter is built on each call, and the selections live in the adapter. So switching
     * from 3 to 4 stars drops any reasons picked under 3, and the typed comment is cleared as
     * well.
     */
    private fun resetFeedbackReasons(reasonsToShow: List<KeyValue>) {
        requireView().findViewById<RecyclerView>(R.id.reasonsRv).adapter = ReasonAdapter(reasonsToShow)
        requireView().findViewById<AppCompatEditText>(R.id.commentsEditText).setText(null)
    }

    /**
     * Runs again on every valid rating change, which restyles the button and replaces its click
     * listener again, so only one send action is ever bound.
     */
    private fun enableSendFeedback() {
        requireView().findViewById<AppCompatEditText>(R.id.commentsEditText).visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.sendFeedbackButton)
            .setBackgroundColor(ResourcesCompat.getColor(resources, R.color.lightWhite, null))
        requireView().findViewById<MaterialButton>(R.id.sendFeedbackButton)
            .setTextColor(ResourcesCompat.getColor(resources, R.color.gray2a, null))
        requireView().findViewById<MaterialButton>(R.id.sendFeedbackButton)
            .text = resources.getString(R.string.meditation_feedback_button_send)
        requireView().findViewById<MaterialButton>(R.id.sendFeedbackButton).setSafeOnClickListener {
            sendFeedback()
        }
    }

    /**
     * The cast to ReasonAdapter relies on resetFeedbackReasons having run, which holds because
     * this listener is only installed after a rating from 1 to 5. An empty comment becomes null,
     * and tags follow the order in which reasons were tapped.
     */
    private fun sendFeedback() {
        val sentFeedback = MindfulnessFeedbackRequest(
            guideId = guideId,
            rate = requireView().findViewById<AppCompatRatingBar>(R.id.ratingBar).rating.toInt(),
            tags = (requireView().findViewById<RecyclerView>(R.id.reasonsRv).adapter as ReasonAdapter).selectedReasonsKey.toList(),
            comment = requireView().findViewById<AppCompatEditText>(R.id.commentsEditText).text.toString()
                    .ifEmpty { null }
        )
        // With no repository or mindfulness member, nothing is sent and the screen stays open.
        repository?.mindfulness?.let {
            viewLifecycleOwner.lifecycleScope.launch {
                CoroutineResult.safeApiCall { it.sendFeedback(sentFeedback) }
                // The call's result is not checked, so the screen closes after the attempt either
                // way.
                onBackPressed()
            }
        }
    }


    /**
     * Lists the reasons for one rating and keeps which of them the user has toggled on, for
     * sendFeedback to read.
     */
    private class ReasonAdapter(private val reasonsKeyValue: List<KeyValue>) :
        RecyclerView.Adapter<ReasonAdapter.ViewHolder>() {

        class ViewHolder(val v: View) : RecyclerView.ViewHolder(v)

        /**
         * Keys in tap order. A key can appear at most once because the click handler checks
         * membership before adding, and deselecting then reselecting moves a key to the end.
         */
        val selectedReasonsKey = mutableListOf<String>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater.inflate(R.layout.item_meditation_feedback_reason, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val reasonKeyValue = reasonsKeyValue[position]
            with(holder.v) {
                findViewById<TextView>(R.id.reasonTextview).text = reasonKeyValue?.value
                // A recycled row is painted for its own reason, selected or not.
                fun paint(isSelected: Boolean) {
                    findViewById<CardView>(R.id.reasonCard).setCardBackgroundColor(
                        ResourcesCompat.getColor(holder.v.context.resources, if (isSelected) R.color.lightWhite else R.color.gray2a, null)
                    )
                    findViewById<TextView>(R.id.reasonTextview).setTextColor(
                        ResourcesCompat.getColor(holder.v.context.resources, if (isSelected) R.color.gray2a else R.color.gray8b, null)
                    )
                }
                // A reason whose key is null is never in the list, so it always paints unselected.
                paint(reasonKeyValue?.key in selectedReasonsKey)
                findViewById<CardView>(R.id.reasonCard).setSafeOnClickListener {

                    // Toggles the tapped reason: a selected key is removed and repainted as
                    // unselected. Otherwise a non-null key is added and painted as selected, while
                    // a null key leaves the row unchanged.
                    if (reasonKeyValue?.key in selectedReasonsKey) {
                        selectedReasonsKey.remove(reasonKeyValue?.key)
                        paint(false)
                    } else {
                        reasonKeyValue?.key?.let { key ->
                            selectedReasonsKey.add(key)
                            paint(true)
                        }
                    }
                }
            }
        }

        override fun getItemCount() = reasonsKeyValue.size

    }
}
