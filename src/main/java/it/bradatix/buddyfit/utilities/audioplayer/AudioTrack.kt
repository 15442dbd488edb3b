/*
 * Plain holder for one track; every field is nullable and defaults to empty.
 */
package it.bradatix.buddyfit.utilities.audioplayer

data class AudioTrack(
    val mediaId : String? = "",
    val title : String? = "",
    val subtitle : String? = "",
    val trackUrl: String? = "",
    val imageUrl: String? = ""
)
