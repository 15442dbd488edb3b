package it.bradatix.buddyfit.navigation.streaming

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import it.bradatix.buddyfit.navigation.streaming.view.ReplayStreamingVideoView

import javax.inject.Inject

/**
 * State of the replay screen that outlives a rotation: the class, the address it plays (a local
 * file for a download), the http address a cast device loads, the cast flag and the video state.
 */
@HiltViewModel
class ReplayStreamingViewModel @Inject constructor(private val repository: Repository) : ViewModel() {

    val replayVideoUri = MutableLiveData<String?>()
    val replayStreamingUrl = MutableLiveData<String?>()
    val buddyfitClass = MutableLiveData<BuddyfitClass>()
    val isCast = MutableLiveData<Boolean>()
    val state = MutableLiveData<ReplayStreamingVideoView.Companion.State>()

    /** Set by onDestroy on a rotation, so the recreated screen does not track a second start. */
    var isChangingConfiguration = false
}
