/*
 * Read-only record of one research summary, holding its title, source, finding, relevance,
 * citation and URL.
 */
package com.talrovio.volleyform.research

data class ResearchPaper(
    val title: String,
    val source: String,
    val finding: String,
    val whyItMatters: String,
    val citation: String,
    val url: String
)
