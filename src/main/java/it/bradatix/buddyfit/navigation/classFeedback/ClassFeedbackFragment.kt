/*
 * Runs the screen where a user rates a finished class from zero to five stars, picks reasons,
 * writes a comment and sends it as feedback. onViewCreated reads the arguments, sets up the reason
 * list and the keyboard listener, and calls updateState(0). After that the rating bar drives
 * updateState, which swaps the reasons, the texts and the action button through updateButton. The
 * class picture comes from the JSON arguments or, when both are absent, from a repository lookup
 * whose callback sets userClass. Submitting goes through sendFeedback, and a successful rating of
 * four or more may open the app review sheet before the screen closes.
 */
package it.bradatix.buddyfit.navigation.classFeedback

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.managers.repositories.userClass.UserClassListener
import it.bradatix.buddyfit.models.HistoryClass
import it.bradatix.buddyfit.models.UserClass
import it.bradatix.buddyfit.models.requests.ClassFeedbackRequest
import it.bradatix.buddyfit.navigation.base.BaseFragment
import it.bradatix.buddyfit.utilities.extensions.hideKeyboard
import it.bradatix.buddyfit.utilities.extensions.log
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

class ClassFeedbackFragment : BaseFragment(R.layout.fragment_class_feedback), UserClassListener.GetOne {

    /**
     * The adapter's selected list is cleared on every rating change, and its contents are sent as
     * feedbackReasons at submit time.
     */
    var adapter: FeedbackReasonAdapter? = null
    private var appReviewBottomSheet: AppReviewBottomSheet? = null
    /**
     * Chooses getReplay over getClass in loadClass and is passed to setFeedback, so the same id
     * can point at a live class or a replay.
     */
    private var isReplay = false
    private var classId: String? = null
    /**
     * Assigning a non-null value draws its picture at once through showClass, so it may only be
     * set while the view exists.
     */
    private var userClass: UserClass? = null
        set(value) {
            field = value
            value?.let { showClass(value) }
        }
    private var historyClass: HistoryClass? = null
        set(value) {
            field = value
            value?.let { showClass(value) }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(R.color.primary)
        setNavigationBarColor(R.color.primary)
        // A missing key falls back to false, so the screen treats the class as live.
        isReplay = arguments?.getBoolean("is_replay") ?: false
        // Gson returns null for a null JSON string, so an absent argument leaves the field null
        // and the setter draws nothing.
        userClass = Gson().fromJson(arguments?.getString("class"), UserClass::class.java)
        historyClass = Gson().fromJson(arguments?.getString("history_class"), HistoryClass::class.java)
        classId = arguments?.getString("id")
        val ctx = requireContext()
        adapter = FeedbackReasonAdapter(ctx)
        // The reasons scroll horizontally as chips, with an overscroll bounce added on the same
        // RecyclerView.
        requireView().findViewById<RecyclerView>(R.id.reasonsRv)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.reasonsRv)?.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
        OverScrollDecoratorHelper.setUpOverScroll(requireView().findViewById<RecyclerView>(R.id.reasonsRv), OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL)
        if (activity != null) {
            // The listener is tied to this fragment's view lifecycle. When the keyboard opens, the
            // scroll view jumps to the bottom so the comment field stays visible. While it is
            // closed, the field is dimmed to half opacity.
            KeyboardVisibilityEvent.setEventListener(requireActivity(), viewLifecycleOwner) { isOpen ->
                if (isOpen) {
                    requireView().findViewById<ScrollView>(R.id.scrollView2)?.fullScroll(View.FOCUS_DOWN)
                }
                // The context check keeps the alpha change from running once the fragment is
                // detached.
                context?.let {
                    requireView().findViewById<AppCompatEditText>(R.id.editText)?.alpha = if (isOpen) 1f else 0.5f
                }
            }
        }
        requireView().findViewById<MaterialButton>(R.id.close)?.setSafeOnClickListener { onBackPressed() }
        // Sets the no-rating state before the listener is attached, so the button starts as a
        // disabled skip and the comment field is hidden.
        updateState(0)
        // The float rating is truncated, so 3.5 becomes 3 and picks the three-star texts.
        requireView().findViewById<AppCompatRatingBar>(R.id.rate)?.setOnRatingBarChangeListener { _, rating, _ ->
            updateState(rating.toInt())
        }
        // Fetches from the network only when neither argument supplied a class; otherwise the
        // setters have already drawn the picture.
        if (userClass == null && historyClass == null) {
            loadClass()
        }
    }

    /**
     * Does nothing without an id. The result arrives in onGetClassFinished, and a failure is
     * ignored, so the picture stays empty.
     */
    private fun loadClass() {
        classId?.let {
            if (isReplay) {
                repository?.userClass?.getReplay(it, this)
            } else {
                repository?.userClass?.getClass(it, this)
            }
        }
    }

    override fun onGetClassFinished(apiBody: UserClass?) {
        // The callback can arrive after the view is gone. Returning here keeps the setter's
        // showClass from calling requireView on a destroyed view.
        view ?: return
        this.userClass = apiBody
    }

    override fun onGetClassFailure(t: Throwable?) {}

    /**
     * A blank URL leaves the image view untouched. fit() waits for the view's measured size, and
     * centerCrop fills it without distortion.
     */
    private fun showClass(userClass: UserClass?) {
        userClass?.attributes?.listPictureUrl?.let { url ->
            if (url.isBlank()) {
                return@let
            }
            Picasso
                .get()
                .load(url)
                .fit()
                .centerCrop()
                .into(requireView().findViewById<ImageView>(R.id.item_image))
        }
    }

    /**
     * Same drawing path as the UserClass overload, but it reads the history record's picture
     * field.
     */
    private fun showClass(historyClass: HistoryClass?) {
        historyClass?.picture?.let { url ->
            if (url.isBlank()) {
                return@let
            }
            Picasso
                .get()
                .load(url)
                .fit()
                .centerCrop()
                .into(requireView().findViewById<ImageView>(R.id.item_image))
        }
    }

    /**
     * Dismissing the sheet closes this screen as well. The sheet is shown only while the fragment
     * is in the foreground.
     */
    private fun showAppReview() {
        hideKeyboard(requireView().findViewById(R.id.editText))
        appReviewBottomSheet = AppReviewBottomSheet().apply {
            setOnDismiss {
                this@ClassFeedbackFragment.onBackPressed()
            }
        }
        if (isInForeground()) {
            appReviewBottomSheet?.show(childFragmentManager, "AppReviewBottomSheet")
        }
    }

    /**
     * Sets the text and colors, then replaces the click listener so it captures the current
     * isEnabled. Enabled means submit, and disabled means skip, which just goes back.
     */
    private fun updateButton(text: String?, isEnabled: Boolean) {
        requireView().findViewById<MaterialButton>(R.id.button)?.text = text
        context?.let {
            requireView().findViewById<MaterialButton>(R.id.button)?.backgroundTintList =
                ContextCompat.getColorStateList(
                    it,
                    if (isEnabled) R.color.white else R.color.gray2a
                )
            requireView().findViewById<MaterialButton>(R.id.button)?.setTextColor(
                ContextCompat.getColor(
                    it,
                    if (isEnabled) R.color.primary else R.color.gray8b
                )
            )
        }
        requireView().findViewById<MaterialButton>(R.id.button)?.setSafeOnClickListener {
            if (isEnabled) {
                val classFeedbackRequest = ClassFeedbackRequest()
                // Rating, comment and reasons are read at click time, not when the state was last
                // updated, so later edits are included.
                classFeedbackRequest.stars = requireView().findViewById<AppCompatRatingBar>(R.id.rate)?.rating?.toInt()
                classFeedbackRequest.comment = requireView().findViewById<AppCompatEditText>(R.id.editText)?.text?.toString()
                classFeedbackRequest.feedbackReasons = adapter?.selected
                sendFeedback(classFeedbackRequest)
            } else {
                onBackPressed()
            }
        }
    }

    /**
     * Clears the selections first because the reason list is about to change. Stars 1 to 5 each
     * load that count's reason list from the core config and its own texts, and show the comment
     * field with an enabled submit button. Any other value, including 0, goes to the skip state.
     * For example, a rating of 4 loads fourStars and enables submit. A missing config list leaves
     * the adapter with null data.
     */
    private fun updateState(stars: Int) {
        adapter?.selected?.clear()
        when (stars) {
            1 -> {
                adapter?.data = repository?.core?.coreConfData?.feedbackReasons?.oneStars
                requireView().findViewById<TextView>(R.id.title)?.text = context?.getString(R.string.fragment_class_feedback_1_title)
                requireView().findViewById<TextView>(R.id.subtitle)?.alpha = 1f
                requireView().findViewById<TextView>(R.id.subtitle)?.text = context?.getString(R.string.fragment_class_feedback_1_subtitle)
                requireView().findViewById<AppCompatEditText>(R.id.editText)?.visibility = View.VISIBLE
                updateButton(context?.getString(R.string.fragment_class_feedback_submit), true)
            }
            2 -> {
                adapter?.data = repository?.core?.coreConfData?.feedbackReasons?.twoStars
                requireView().findViewById<TextView>(R.id.title)?.text = context?.getString(R.string.fragment_class_feedback_2_title)
                requireView().findViewById<TextView>(R.id.subtitle)?.alpha = 1f
                requireView().findViewById<TextView>(R.id.subtitle)?.text = context?.getString(R.string.fragment_class_feedback_2_subtitle)
                requireView().findViewById<AppCompatEditText>(R.id.editText)?.visibility = View.VISIBLE
                updateButton(context?.getString(R.string.fragment_class_feedback_submit), true)
            }
            3 -> {
                adapter?.data = repository?.core?.coreConfData?.feedbackReasons?.threeStars
                requireView().findViewById<TextView>(R.id.title)?.text = context?.getString(R.string.fragment_class_feedback_3_title)
                requireView().findViewById<TextView>(R.id.subtitle)?.alpha = 1f
                requireView().findViewById<TextView>(R.id.subtitle)?.text = context?.getString(R.string.fragment_class_feedback_3_subtitle)
                requireView().findViewById<AppCompatEditText>(R.id.editText)?.visibility = View.VISIBLE
                updateButton(context?.getString(R.string.fragment_class_feedback_submit), true)
            }
            4 -> {
                adapter?.data = repository?.core?.coreConfData?.feedbackReasons?.fourStars
                requireView().findViewById<TextView>(R.id.title)?.text = context?.getString(R.string.fragment_class_feedback_4_title)
                requireView().findViewById<TextView>(R.id.subtitle)?.alpha = 1f
                requireView().findViewById<TextView>(R.id.subtitle)?.text = context?.getString(R.string.fragment_class_feedback_4_subtitle)
                requireView().findViewById<AppCompatEditText>(R.id.editText)?.visibility = View.VISIBLE
                updateButton(context?.getString(R.string.fragment_class_feedback_submit), true)
            }
            5 -> {
                adapter?.data = repository?.core?.coreConfData?.feedbackReasons?.fiveStars
                requireView().findViewById<TextView>(R.id.title)?.text = context?.getString(R.string.fragment_class_feedback_5_title)
                requireView().findViewById<TextView>(R.id.subtitle)?.alpha = 1f
                requireView().findViewById<TextView>(R.id.subtitle)?.text = context?.getString(R.string.fragment_class_feedback_5_subtitle)
                requireView().findViewById<AppCompatEditText>(R.id.editText)?.visibility = View.VISIBLE
                updateButton(context?.getString(R.string.fragment_class_feedback_submit), true)
            }
            else -> {
                // No reasons, a dimmed subtitle, a hidden comment field and a skip button that
                // only closes the screen.
                adapter?.data = null
                requireView().findViewById<TextView>(R.id.title)?.text = context?.getString(R.string.fragment_class_feedback_0_title)
                requireView().findViewById<TextView>(R.id.subtitle)?.text = context?.getString(R.string.fragment_class_feedback_0_subtitle)
                requireView().findViewById<TextView>(R.id.subtitle)?.alpha = 0.5f
                requireView().findViewById<AppCompatEditText>(R.id.editText)?.visibility = View.GONE
                updateButton(context?.getString(R.string.fragment_class_feedback_skip), false)
            }
        }
    }

    /**
     * Posts the feedback with the spinner shown. The subscription is held in compositeDisposable.
     */
    fun sendFeedback(classFeedbackRequest: ClassFeedbackRequest) {
        setShowProgressSpinner(true)
        val observable = repository?.userClass?.setFeedback(classId, isReplay, classFeedbackRequest)
        observable?.let { o ->
            compositeDisposable.add(o.subscribe({
                setShowProgressSpinner(false)
                // A rating of 4 or more asks for an app review, but only once
                if (classFeedbackRequest.stars != null && classFeedbackRequest.stars!! >= 4 && repository?.core?.appReview != true) {
                    // The flag is set before the sheet is shown, so a later rating of 4 or 5
                    // simply closes the screen. For example, stars 5 with no earlier review shows
                    // the sheet, while stars 3 goes straight back.
                    repository?.core?.appReview = true
                    showAppReview()
                } else {
                    onBackPressed()
                }
            }, {
                // On error the spinner is hidden, the message is logged and the screen stays open,
                // so the user can submit again.
                setShowProgressSpinner(false)
                log(it.message)
            }))
        }
    }

    override fun onDestroy() {
        // Hides the keyboard from the comment field only when the view still exists at destroy
        // time.
        view?.let { hideKeyboard(it.findViewById(R.id.editText)) }
        super.onDestroy()
    }
}
