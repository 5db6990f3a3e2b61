/*
 * Stores analysis summaries under the signed-in user's ID and streams them back. save writes one
 * document built from an AnalysisResult. history listens to a query on the same collection and
 * converts each snapshot through Analysis.from. Both read the current user from FirebaseAuth when
 * they are called.
 */
package com.talrovio.volleyform.analyze

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Reads and writes analysis documents in Firestore for the signed-in user.
 */
class AnalysisRepository(
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance(),
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
) {
    /**
     * The getter builds the path volleyform/v1/analyses on every access, so save and history
     * always address the same collection.
     */
    private val analyses: CollectionReference
        get() = db.collection("volleyform")
            .document("v1")
            .collection("analyses")

    /** Save a completed analysis. Returns the new document ID. */
    suspend fun save(result: AnalysisResult, skill: SkillType): String {
        // Throws IllegalStateException when no user is signed in, so nothing is written.
        val uid = auth.currentUser?.uid ?: error("Not signed in")
        // document() with no path generates a random ID locally, before anything is written.
        val docId = analyses.document().id
        // await suspends until Firestore completes the write, and a failed write is rethrown here.
        analyses.document(docId).set(
            mapOf(
                "user_id" to uid,
                "skill_type" to skill.key,
                "overall_score" to result.overallScore,
                "injury_risk" to result.injuryRisk.overallRisk.key,
                "created_at" to Timestamp.now(),
                "status" to "completed",
            ),
        ).await()
        return docId
    }

    /** Live swing list for the signed-in user, newest first. Emits an empty list when signed out or on errors. */
    fun history(limit: Long = 50): Flow<List<Analysis>> = callbackFlow {
        val uid = auth.currentUser?.uid
        // The user is read once, when collection starts; a later sign-in does not restart this
        // flow.
        if (uid == null) { trySend(emptyList()); close(); return@callbackFlow }

        val reg = analyses
            .whereEqualTo("user_id", uid)
            .orderBy("created_at", Query.Direction.DESCENDING)
            .limit(limit)
            .addSnapshotListener { snap, err ->
                if (err != null) { trySend(emptyList()); return@addSnapshotListener }
                // Documents rejected by Analysis.from are dropped, so a list can be shorter than
                // limit.
                trySend(snap?.documents?.mapNotNull { Analysis.from(it) } ?: emptyList())
            }
        // Keeps the flow open until the collector cancels, then detaches the snapshot listener.
        awaitClose { reg.remove() }
    }
}
