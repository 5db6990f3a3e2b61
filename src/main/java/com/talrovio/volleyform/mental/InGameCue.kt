/*
 * Plain value holder for one in-game cue's title and text.
 */
package com.talrovio.volleyform.mental

data class InGameCue(
    val title: String,
    val what: String,
)
