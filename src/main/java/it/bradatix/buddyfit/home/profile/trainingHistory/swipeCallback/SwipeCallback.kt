/*
 * Turns a leftward swipe on a ride row of the training history list into a partly opened row with
 * a red button (icon plus label) drawn behind it, and runs action with that row's adapter position
 * when the button is tapped. onChildDraw scales the swipe, draws the button through drawButton,
 * which stores its rectangle in activeButton, and installs a touch listener that feeds taps to the
 * gesture detector. onSwiped tracks which row is open and rebinds the one opened before, so the
 * earlier row is shown closed.
 */
package it.bradatix.buddyfit.home.profile.trainingHistory.swipeCallback

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.home.profile.trainingHistory.TrainingHistoryAdapter
import it.bradatix.buddyfit.utilities.extensions.toPx

/**
 * action receives the adapter position of the row whose button was tapped; only the START
 * direction is swipeable and dragging is disabled.
 */
class SwipeCallback(context: Context, private val action: (Int) -> Unit) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START) {
    private lateinit var recyclerView: RecyclerView

    /**
     * Adapter position of the row currently swiped open, or NO_POSITION (-1) when none; set by
     * onSwiped and overwritten by onChildDraw when a row loses its position.
     */
    private var positionCurrentItemSelected: Int = RecyclerView.NO_POSITION

    /**
     * Rectangle of the last drawn button in RecyclerView coordinates, used to hit-test taps; null
     * until first drawn and after a tap consumes it.
     */
    private var activeButton: RectF? = null

    private val gestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // A tap outside the button is ignored; inside, the button is cleared first, so a
                // second tap before the next redraw does nothing.
                activeButton?.let { display ->
                    if (display.contains(e.x, e.y)) {
                        activeButton = null

                        // Only positions 0 and above reach action.
                        if (positionCurrentItemSelected > RecyclerView.NO_POSITION) {
                            action(positionCurrentItemSelected)
                        }
                    }
                }

                return true
            }
        })

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Only ride rows get the parent's swipe flags; every other view holder type returns 0 and
        // cannot be swiped.
        return if (viewHolder is TrainingHistoryAdapter.ViewHolder.RideViewHolder) {
            super.getMovementFlags(recyclerView, viewHolder)
        } else {
            0
        }
    }

    /**
     * Lowering the escape velocity to a tenth and raising the velocity cap fivefold lets a quick
     * fling complete the swipe, while a slow drag must cover 90% of the row width
     * (getSwipeThreshold).
     */
    override fun getSwipeEscapeVelocity(defaultValue: Float): Float = defaultValue * 0.1f

    override fun getSwipeVelocityThreshold(defaultValue: Float): Float = defaultValue * 5.0f

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = 0.9f

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    /**
     * Called by ItemTouchHelper once a swipe passes the thresholds; swiping the row that is
     * already open changes nothing.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        var positionToClose: Int? = null
        val adapterPosition = viewHolder.bindingAdapterPosition

        if (positionCurrentItemSelected != adapterPosition) {
            positionToClose =
                if (positionCurrentItemSelected == RecyclerView.NO_POSITION) null else positionCurrentItemSelected
            positionCurrentItemSelected = adapterPosition
        }

        // The previous row is only rebound when a different row was open.
        positionToClose?.let { closeOpenedItem(it) }
    }

    @Synchronized
    private fun closeOpenedItem(positionToClose: Int) {
        val location = IntArray(2)
        val view = recyclerView.findViewHolderForAdapterPosition(positionToClose)?.itemView
        view?.getLocationInWindow(location)
        // Rebinds the row at positionToClose; recyclerView is the one saved by onChildDraw, which
        // must have run before this.
        recyclerView.adapter!!.notifyItemChanged(positionToClose)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {

        // Kept for closeOpenedItem, which has no RecyclerView parameter of its own.
        this.recyclerView = recyclerView

        // Forward touches on the swiped row to the gesture detector so the button tap can be detected
        recyclerView.setOnTouchListener { _, event ->
            if (positionCurrentItemSelected < 0) return@setOnTouchListener false

            val childRect = Rect()
            val touchPoint = Point(event.rawX.toInt(), event.rawY.toInt())
            recyclerView.findViewHolderForAdapterPosition(positionCurrentItemSelected)?.itemView?.let { view ->
                view.getGlobalVisibleRect(childRect)

                when (event.action) {
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_MOVE,
                    MotionEvent.ACTION_UP -> {
                        // Only the vertical band of the open row is checked, comparing raw screen
                        // coordinates with its global visible rect, edges excluded.
                        if (childRect.top < touchPoint.y && childRect.bottom > touchPoint.y) {
                            gestureDetector.onTouchEvent(event)
                        }
                    }
                }
            }

            // Returning false leaves every touch to the RecyclerView's own handling, including
            // ItemTouchHelper's swipe tracking.
            return@setOnTouchListener false
        }

        val currentPosition = viewHolder.bindingAdapterPosition
        // A holder with no bound position clears the selection and skips super, so no translation
        // is applied to it.
        if(currentPosition < 0) {
            positionCurrentItemSelected = currentPosition
            return
        }

        // Scale the swipe so the row only slides open by the button width
        val adjustedDx = when {
            actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0 -> {
                // Maps the full swipe onto the button width: dX runs from 0 to minus the row
                // width, so the row moves at most 90.toPx. With a 1000 px row and 90.toPx of 270,
                // dX = -500 gives -135.
                val dXValue = 90.toPx * dX / viewHolder.itemView.width

                drawButton(c,viewHolder,dXValue)
                dXValue
            }
            else -> dX
        }

        // The parent translates the row by the scaled offset, uncovering just the button area.
        super.onChildDraw(c, recyclerView, viewHolder, adjustedDx, dY, actionState, isCurrentlyActive)
    }

    private fun drawButton(c: Canvas, viewHolder: RecyclerView.ViewHolder, dX: Float) {
        val right = viewHolder.itemView.right.toFloat()
        // dX is negative here, so left sits |dX| pixels left of the row's right edge; with right
        // 1000 and dX -135, left is 865.
        val left = right - (-1 * dX)

        val paint = Paint()

        val view = viewHolder.itemView
        // If the icon can't be loaded, nothing is drawn and activeButton keeps its previous value.
        val drawable = ResourcesCompat.getDrawable(view.resources, R.drawable.ic_weight_delete, null) ?: return

        val text = view.resources.getString(R.string.history_swipe_button)
        paint.color = ResourcesCompat.getColor(view.resources,R.color.primaryRed,null)

        val display = RectF(left, view.top.toFloat(), right, view.bottom.toFloat())
        c.drawRect(display, paint)

        drawable.let {
            // The icon is centered horizontally with its bottom edge on the button's vertical
            // center, leaving the lower half for the label.
            it.bounds = Rect(
                (display.centerX() - 0.5f * it.intrinsicWidth).toInt(),
                (display.centerY() - it.intrinsicHeight).toInt(),
                (display.centerX() + 0.5f * it.intrinsicWidth).toInt(),
                (display.centerY()).toInt()
            )
            // SRC_ATOP tints the icon's opaque pixels white whatever their own colors.
            it.colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            it.draw(c)
        }

        paint.color = Color.WHITE
        paint.isAntiAlias = true
        paint.typeface = ResourcesCompat.getFont(view.context,R.font.gilroy_regular)
        paint.textSize = 12.toPx.toFloat()
        // The label is centered by subtracting half its measured width, with its baseline one text
        // size below the center line.
        c.drawText(text,display.centerX()-(0.5f * paint.measureText(text)), display.centerY() + paint.textSize, paint)

        // Stored so the tap test matches the rectangle just drawn; it changes with each frame of
        // the swipe.
        activeButton = display
        activeButton = display
    }
}
