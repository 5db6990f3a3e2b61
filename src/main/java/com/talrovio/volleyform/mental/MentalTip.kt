/*
 * Plain value holder pairing an emoji and title with tip content.
 */
package com.talrovio.volleyform.mental

data class MentalTip(
    val emoji: String,
    val title: String,
    val content: String,
)
