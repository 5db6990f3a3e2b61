/*
 * Describes one reference clip and derives its links and m:ss duration from the stored id and
 * seconds.
 */
package com.talrovio.volleyform.reference

data class ReferenceVideo(
    val title: String,
    val description: String,
    val youtubeId: String,
    val durationSeconds: Int
) {
    val youtubeUrl: String get() = "https://www.youtube.com/watch?v=$youtubeId"
    val thumbnailUrl: String get() = "https://img.youtube.com/vi/$youtubeId/mqdefault.jpg"
    /**
     * For 267 seconds, 267/60 = 4 and 267%60 = 27, which gives "4:27". Only the seconds are
     * zero-padded.
     */
    val formattedDuration: String
        get() = "%d:%02d".format(durationSeconds / 60, durationSeconds % 60)
}
