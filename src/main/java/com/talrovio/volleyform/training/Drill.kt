/*
 * Read-only record of one drill, with a text duration, an integer difficulty and a YouTube ID.
 */
package com.talrovio.volleyform.training

data class Drill(
    val name: String,
    val description: String,
    val duration: String,
    val difficulty: Int,
    val youtubeId: String
)
