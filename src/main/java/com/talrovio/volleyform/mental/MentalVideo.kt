/*
 * Holds video details and builds a YouTube search link from the query.
 */
package com.talrovio.volleyform.mental

import java.net.URLEncoder

data class MentalVideo(
    val title: String,
    val who: String,
    val why: String,
    /** YouTube search query. */
    val query: String,
) {
    /**
     * Rebuilt on each read; spaces encode as plus signs.
     */
    val searchUrl: String
        get() = "https://www.youtube.com/results?search_query=" +
            URLEncoder.encode(query, "UTF-8")
}
