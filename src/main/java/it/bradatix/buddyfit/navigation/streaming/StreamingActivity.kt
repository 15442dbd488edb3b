package it.bradatix.buddyfit.navigation.streaming

import it.bradatix.buddyfit.navigation.base.BaseActivity

/**
 * Base of the replay player screen: the shared activity parts (repository, analytics) come from
 * [BaseActivity]; the screen does its own playback, tracking and cast.
 */
abstract class StreamingActivity : BaseActivity()
