/*
 * A categorized, prioritized feedback message; its id is a random UUID unless one is given.
 */
package com.talrovio.volleyform.analyze

data class FeedbackItem(
    val id: String = java.util.UUID.randomUUID().toString(),
    val category: String,
    val message: String,
    val priority: FeedbackPriority,
    val timestamp: Double? = null,
)
