/*
 * Plain value holder for one drill's emoji, title and two text fields.
 */
package com.talrovio.volleyform.mental

data class MentalDrill(
    val emoji: String,
    val title: String,
    val how: String,
    val whenTo: String,
)
