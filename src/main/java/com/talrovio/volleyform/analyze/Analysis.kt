/*
 * Converts a Firestore analysis document into an Analysis value; AnalysisRepository.history runs
 * each query result through from and drops documents that yield null.
 */
package com.talrovio.volleyform.analyze

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot

/**
 * A persisted analysis summary — one document in the `analyses` collection.
 * Listed by [AnalysisRepository.history].
 */
data class Analysis(
    val id: String,
    val userId: String,
    val skill: SkillType,
    val overallScore: Int,
    val createdAt: Timestamp?,
    val thumbnailUrl: String? = null,
    val injuryRisk: RiskLevel = RiskLevel.Low,
) {
    companion object {
        fun from(doc: DocumentSnapshot): Analysis? {
            // A snapshot with no data, such as a document that does not exist, yields null.
            val m = doc.data ?: return null
            // Only a missing or non-String user_id rejects the document. The other fields fall
            // back instead: overall_score becomes 0 when absent, any stored Number is truncated
            // (87.9 becomes 87), and an unmatched injury_risk key becomes Low.
            return Analysis(
                id = doc.id,
                userId = m["user_id"] as? String ?: return null,
                skill = SkillType.fromKey(m["skill_type"] as? String),
                overallScore = (m["overall_score"] as? Number)?.toInt() ?: 0,
                createdAt = m["created_at"] as? Timestamp,
                thumbnailUrl = m["thumbnail_url"] as? String,
                injuryRisk = RiskLevel.entries.firstOrNull { it.key == m["injury_risk"] }
                    ?: RiskLevel.Low,
            )
        }
    }
}
