package it.bradatix.buddyfit.navigation.yearReview

import com.google.gson.Gson

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.newExplore.ForYouContent
import it.bradatix.buddyfit.utilities.extensions.log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The year-in-review pages, read from the address the For You card carries (the user's own
 * review, so the request carries the user's token). Null when the pages can't be had.
 */
class YearInReviewRequest(private val repository: Repository, private val url: String) {

    suspend operator fun invoke(): ForYouContent.YearInReview? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url(url).header("Authorization", repository.auth.token ?: "").build()
            OkHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) Gson().fromJson(response.body?.string(), ForYouContent.YearInReview::class.java) else null
            }
        } catch (e: Exception) {
            log(e.message, "yearInReview")
            null
        }
    }
}
