/*
 * Feeds a RecyclerView with the ride history: one row per ride, or a single placeholder row when
 * the data list is null or empty. getItemCount and getItemViewType make the same emptiness check,
 * so the row count and the view type always agree and onCreateViewHolder inflates the matching
 * layout. Each ride row shows the map picture, distance, duration, pace and date, and a tap passes
 * that ride to the shareRun callback.
 */
package it.bradatix.buddyfit.navigation.running.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.running.responses.RunningHistoryResponse
import it.bradatix.buddyfit.navigation.running.RunningUtil
import it.bradatix.buddyfit.utilities.extensions.setImageWithUrl
import it.bradatix.buddyfit.utilities.extensions.setSafeOnClickListener

class RideHistoryAdapter(private val rideHistory: RunningHistoryResponse, private val shareRun: (runningRideResponse: RunningHistoryResponse.RunningRideResponse) -> Unit) : RecyclerView.Adapter<RideHistoryAdapter.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and compared in onCreateViewHolder.
     */
    private val rideType: Int = 0
    private val noHistoryType: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return if (viewType == rideType) {
            ViewHolder.RideViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_running_history_ride, parent, false))
        } else {
            ViewHolder.NoHistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_running_history_empty, parent, false))
        }
    }

    /**
     * The type depends only on whether there is any data, never on the position.
     */
    override fun getItemViewType(position: Int): Int {
        return if (!rideHistory.data.isNullOrEmpty()) rideType else noHistoryType
    }

    /**
     * Placeholder rows are left as inflated; only ride rows are filled in.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (holder is ViewHolder.RideViewHolder) {
            // Skips binding if the list is null.
            val ride = rideHistory.data?.get(position) ?: return

            holder.itemView.run {
                findViewById<ImageView>(R.id.mapImage).setImageWithUrl(ride.attributes?.ridePictureUrl)

                // Distance goes through getFormattedDistance, so 1,234.9 m shows as "1.23".
                findViewById<TextView>(R.id.km).text = RunningUtil.getFormattedDistance(ride.attributes?.distance?.toDouble())

                // A leading "00:" hour field is removed once, leaving minutes:seconds under the
                // minute label. Otherwise the full value is shown under the hour wording. Both
                // labels are set, as a recycled row may hold the other one.
                if (ride.attributes?.duration?.startsWith("00:") == true) {
                    findViewById<TextView>(R.id.min).text = ride.attributes?.duration?.replaceFirst("00:", "")
                    findViewById<TextView>(R.id.timeLabel).text = resources.getString(R.string.running_goal_time_minute)
                } else {
                    findViewById<TextView>(R.id.min).text = ride.attributes?.duration
                    findViewById<TextView>(R.id.timeLabel).text = resources.getString(R.string.running_goal_time_hour)
                }

                // Pace follows the same "00:" rule, switching between the per-km minute and hour
                // labels.
                if (ride.attributes?.minKm?.startsWith("00:") == true) {
                    findViewById<TextView>(R.id.minPerKm).text = ride.attributes?.minKm?.replaceFirst("00:", "")
                    findViewById<TextView>(R.id.averageTimeLabel).text = resources.getString(R.string.running_min_km)
                } else {
                    findViewById<TextView>(R.id.minPerKm).text = ride.attributes?.minKm
                    findViewById<TextView>(R.id.averageTimeLabel).text = resources.getString(R.string.running_hour_km)
                }
                // Every dash in the date string becomes a slash.
                findViewById<TextView>(R.id.runDate).text = ride.attributes?.rideDate?.replace("-", "/")

                // The listener is set again on each bind, so a recycled row shares the ride it now
                // shows.
                setSafeOnClickListener { shareRun(ride) }
            }
        }
    }

    /**
     * Returns 1 for a null or empty list so that the placeholder row appears.
     */
    override fun getItemCount(): Int {
        return if (rideHistory.data.isNullOrEmpty()) 1 else rideHistory.data?.size ?: 0
    }

    /**
     * Sealed, so onCreateViewHolder returns one of two kinds. The holders keep no view references,
     * and views are looked up again on each bind.
     */
    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        class RideViewHolder(itemView: View) : ViewHolder(itemView)

        class NoHistoryViewHolder(itemView: View) : ViewHolder(itemView)
    }
}
