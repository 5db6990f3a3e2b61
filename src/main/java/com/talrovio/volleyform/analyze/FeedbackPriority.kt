/*
 * Four feedback priority levels, each carrying a lowercase string key.
 */
package com.talrovio.volleyform.analyze

enum class FeedbackPriority(val key: String) {
    Critical("critical"), Important("important"), Suggestion("suggestion"), Positive("positive")
}
