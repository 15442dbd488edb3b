package it.bradatix.buddyfit.models

/**
 * What a single level cell shows: a medal for a level, or a check mark for a day.
 */
enum class LevelItem {
    MEDAL_1,
    MEDAL_2,
    MEDAL_3,
    MEDAL_4,
    MEDAL_5,
    MEDAL_LOCK,
    MEDAL_BUDDYFIT,
    CHECK_DONE,
    CHECK_DONE_ANIMATION,
    CHECK_UNDONE,
    CHECK_DISABLE
}
