/*
 * Shows a waiting screen with a motivational quote while the activity-scoped view model is asked
 * for suggested guides, then moves on to the suggested-guides destination. When the view is
 * created, it posts one main-thread callback that navigates after six seconds and another that
 * swaps the quote after three, sets a first quote, and starts the view model request.
 */
package it.bradatix.buddyfit.navigation.mindfulness.mood

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessViewModel

@AndroidEntryPoint(Fragment::class)
class MoodAnalyzeFragment : Hilt_MoodAnalyzeFragment(R.layout.fragment_mood_analyze) {

    private val meditationViewModel: MindfulnessViewModel by activityViewModels()

    /**
     * Joined with a number from 1 to 10 to form a string resource name, for example
     * meditation_mood_analyze_wait_7.
     */
    private val prefixQuote = "meditation_mood_analyze_wait_"
    private val waitingMillis: Long = 6000
    private val changeQuoteMillis: Long = 3000

    var changeFragmentHandler: Handler? = null
    var changeQuoteHandler: Handler? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fake loading
        changeFragmentHandler = Handler(Looper.getMainLooper()).apply {
            // If no NavController is found, the callback does nothing and the screen stays where
            // it is.
            postDelayed({
                getNavController()?.navigate(
                    R.id.action_mindfulnessAnalyzeMoodFragment_to_mindfulnessMoodSuggestedGuides
                )
            }, waitingMillis)
        }

        changeQuoteHandler = Handler(Looper.getMainLooper()).apply {
            // Posted a single time, so the quote changes once, three seconds in, and not again.
            postDelayed({
                updateQuote()
            }, changeQuoteMillis)
        }

        updateQuote()

        // Navigation does not wait for this call; it is timed only by the fixed delay above.
        meditationViewModel.getSuggestedGuides()
    }

    // Returns null when the fragment is not attached to a navigation graph
    private fun getNavController(): NavController? =
        try {
            findNavController()
        } catch (e: IllegalStateException) {
            null
        }

    private fun updateQuote() {
        val number = (1..10).random()
        val quote = prefixQuote + number
        try {
            // getIdentifier returns 0 for an unknown name, which makes getString throw and sends
            // control to the fallback.
            requireView().findViewById<TextView>(R.id.motivationalQuote).text =
                resources.getString(
                    resources.getIdentifier(quote, "string", context?.packageName)
                )
        } catch (e: Exception) {
            // Any failure shows quote number 1 instead.
            requireView().findViewById<TextView>(R.id.motivationalQuote).text =
                resources.getString(R.string.meditation_mood_analyze_wait_1)
        }
    }

    override fun onDestroyView() {
        // Passing null removes every pending callback on the handler, so neither navigation nor a
        // quote update fires after the view is gone.
        changeFragmentHandler?.removeCallbacksAndMessages(null)
        changeQuoteHandler?.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
