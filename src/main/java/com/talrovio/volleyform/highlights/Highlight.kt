/*
 * Holds one highlight video record and builds it from a Firestore document. `from` returns null
 * when required fields are absent and fills defaults for the rest. The companion also keeps the
 * collection path and the skill keys with their display labels.
 */
package com.talrovio.volleyform.highlights

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot

data class Highlight(
    val id: String,
    val userId: String,
    val userName: String,
    val title: String,
    val videoUrl: String,
    val thumbnailUrl: String?,
    val skill: String,
    val createdAt: Timestamp?,
    val upvotes: Long,
    val downvotes: Long,
    val score: Long,
) {
    companion object {
        const val COLLECTION_PATH = "volleyform/v1/highlights"

        /**
         * Used as the skill when a document has no string `skill` field.
         */
        const val SKILL_HITTING = "hitting"

        // Skill key to display label.
        val SKILLS: List<Pair<String, String>> = listOf(
            "hitting" to "Hit",
            "setting" to "Set",
            "serving" to "Serve",
            "blocking" to "Block",
            "passing" to "Pass",
        )

        /**
         * Returns null if the document has no data, or if `user_id` or `video_url` is missing or
         * not a string. Counts accept any Number, since Firestore may hand back Long or Double,
         * and `toLong` truncates, so 3.0 becomes 3. A missing count becomes 0.
         */
        fun from(doc: DocumentSnapshot): Highlight? {
            val data = doc.data ?: return null
            return Highlight(
                id = doc.id,
                userId = data["user_id"] as? String ?: return null,
                userName = data["user_name"] as? String ?: "Player",
                title = data["title"] as? String ?: "",
                videoUrl = data["video_url"] as? String ?: return null,
                thumbnailUrl = data["thumbnail_url"] as? String,
                skill = data["skill"] as? String ?: SKILL_HITTING,
                createdAt = data["created_at"] as? Timestamp,
                upvotes = (data["upvotes"] as? Number)?.toLong() ?: 0L,
                downvotes = (data["downvotes"] as? Number)?.toLong() ?: 0L,
                score = (data["score"] as? Number)?.toLong() ?: 0L,
            )
        }
    }
}
