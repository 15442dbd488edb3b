package it.bradatix.buddyfit.home.profile.mood

import it.bradatix.buddyfit.R

/**
 * The mood keys of the check-in, from the best to the worst, with their emoji and name.
 */
object MoodUtil {

    private class Mood(val key: String, val smile: Int, val text: Int)

    private val moods = listOf(
        Mood("happy", R.string.mood_smile_happy, R.string.mood_text_happy),
        Mood("calm", R.string.mood_smile_calm, R.string.mood_text_calm),
        Mood("tired", R.string.mood_smile_tired, R.string.mood_text_tired),
        Mood("stressed", R.string.mood_smile_stressed, R.string.mood_text_stressed),
        Mood("sad", R.string.mood_smile_sad, R.string.mood_text_sad),
        Mood("anxious", R.string.mood_smile_anxious, R.string.mood_text_anxious)
    )

    /**
     * The mood as a fraction of a full bar: 1 for the best mood down to 1/6 for the worst, 0 for
     * no mood or an unknown key.
     */
    fun getMoodValue(mood: String?): Float {
        val index = moods.indexOfFirst { it.key == mood }
        return if (index < 0) 0f else (moods.size - index).toFloat() / moods.size
    }

    /** The emoji string of the mood, or null for no mood or an unknown key. */
    fun getMoodSmileString(mood: String?): Int? = moods.firstOrNull { it.key == mood }?.smile

    /**
     * The emoji and the name of the mood nearest to the average of the known moods given, or null
     * when none is known.
     */
    fun getAverageMoodValue(moodList: List<String?>): Pair<Int, Int>? {
        val values = moodList.map { getMoodValue(it) }.filter { it > 0f }
        if (values.isEmpty()) return null
        val index = moods.size - Math.round(values.average() * moods.size).toInt()
        return moods[index.coerceIn(0, moods.lastIndex)].let { Pair(it.smile, it.text) }
    }
}
