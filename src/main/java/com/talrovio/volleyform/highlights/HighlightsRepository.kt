/*
 * Backs a Firebase highlights board with live feeds of approved clips for one skill, plus per-user
 * votes, uploads, reports and blocks. Each feed or subscription wraps a Firestore snapshot
 * listener in callbackFlow and removes that listener when collection stops. Upload grabs a local
 * thumbnail on the IO dispatcher, then stores the video and the thumbnail in Storage, and only
 * then writes the Firestore document with status pending. The write methods throw
 * IllegalStateException when nobody is signed in, and vote picks its next value through the pure
 * voteAction function.
 */
package com.talrovio.volleyform.highlights

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.storage.FirebaseStorage
import java.io.ByteArrayOutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Repository for the community highlights board.
 *
 * Storage layout:
 *   /highlights/{uid}/{id}.mp4   + /highlights/{uid}/{id}.jpg (thumbnail)
 * Firestore:
 *   /volleyform/v1/highlights/{id}
 *   /volleyform/v1/users/{uid}/blocks/{blockedUid}
 */
class HighlightsRepository(
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance(),
    private val storage: FirebaseStorage = FirebaseStorage.getInstance(),
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
) {
    /**
     * Getters rebuild the collection reference on each access rather than caching it.
     */
    private val highlights get() = db.collection("volleyform").document("v1").collection("highlights")
    private val users get() = db.collection("volleyform").document("v1").collection("users")

    // ── Feeds ────────────────────────────────────────────────────────────
    fun recent(skill: String, limit: Long = 50): Flow<List<Highlight>> =
        snapshots(
            highlights.whereEqualTo("skill", skill).whereEqualTo("status", "approved")
                .orderBy("created_at", Query.Direction.DESCENDING).limit(limit)
        )

    /**
     * Ranks by score, which upload sets to 0 and no method in this class updates.
     */
    fun popular(skill: String, limit: Long = 50): Flow<List<Highlight>> =
        snapshots(
            highlights.whereEqualTo("skill", skill).whereEqualTo("status", "approved")
                .orderBy("score", Query.Direction.DESCENDING).limit(limit)
        )

    /**
     * A listener error closes the flow with that exception, so collectors receive it as a failure.
     * A null snapshot emits an empty list, and documents that Highlight.from maps to null are
     * dropped.
     */
    private fun snapshots(query: Query): Flow<List<Highlight>> = callbackFlow {
        val reg = query.addSnapshotListener { snap, err ->
            if (err != null) { close(err); return@addSnapshotListener }
            trySend(snap?.documents?.mapNotNull { Highlight.from(it) } ?: emptyList())
        }
        awaitClose { reg.remove() }
    }

    // ── Voting ───────────────────────────────────────────────────────────
    fun myVote(highlightId: String): Flow<Int?> = callbackFlow {
        val uid = auth.currentUser?.uid
        // Signed out, the flow emits a single null and completes without attaching a listener.
        if (uid == null) { trySend(null); close(); return@callbackFlow }
        // Errors are ignored. A missing vote document or a non-numeric value emits null, and
        // fractional numbers are truncated by toInt.
        val reg = highlights.document(highlightId).collection("votes").document(uid)
            .addSnapshotListener { snap, _ -> trySend((snap?.get("value") as? Number)?.toInt()) }
        awaitClose { reg.remove() }
    }

    /** Cycle: none → +1 → … → +10(max) → none; tapping down sets -1, or clears an existing -1. */
    suspend fun vote(highlightId: String, value: Int, currentVote: Int?) {
        val uid = auth.currentUser?.uid ?: throw IllegalStateException("Not signed in")
        val ref = highlights.document(highlightId).collection("votes").document(uid)
        // For example, currentVote 3 with value 1 gives Set(4), which overwrites the document.
        // currentVote 10 gives Clear, which deletes it.
        when (val action = voteAction(currentVote, value)) {
            is VoteAction.Clear -> ref.delete().await()
            is VoteAction.Set -> ref.set(
                mapOf("value" to action.value, "voted_at" to Timestamp.now())
            ).await()
        }
    }

    // ── Upload ───────────────────────────────────────────────────────────
    suspend fun upload(context: Context, videoUri: Uri, title: String, skill: String,
                       onProgress: (Float) -> Unit) {
        val user = auth.currentUser ?: throw IllegalStateException("Not signed in")
        val id = UUID.randomUUID().toString()
        val folder = storage.reference.child("highlights").child(user.uid)

        // Runs before any upload. A null result skips the thumbnail upload, and thumbnail_url is
        // stored as null.
        val thumbBytes = withContext(Dispatchers.IO) { extractThumbnail(context, videoUri) }

        val videoRef = folder.child("$id.mp4")
        videoRef.putFile(videoUri).apply {
            // Reports a fraction from 0 to 1, skipping updates while the total size is still 0 to
            // avoid dividing by zero.
            addOnProgressListener { snap ->
                if (snap.totalByteCount > 0) onProgress(snap.bytesTransferred.toFloat() / snap.totalByteCount)
            }
        }.await()
        // Requested only after putFile completes, since the object must exist before it has a
        // download URL.
        val videoUrl = videoRef.downloadUrl.await().toString()

        val thumbUrl = thumbBytes?.let {
            val tRef = folder.child("$id.jpg")
            tRef.putBytes(it).await()
            tRef.downloadUrl.await().toString()
        }

        // Written last, so a failure in any earlier step throws before the document exists. The
        // title is cut to its first 120 characters.
        highlights.document(id).set(
            mapOf(
                "user_id" to user.uid,
                "user_name" to (user.displayName ?: "Player"),
                "title" to title.take(120),
                "video_url" to videoUrl,
                "thumbnail_url" to thumbUrl,
                "skill" to skill,
                "created_at" to Timestamp.now(),
                "upvotes" to 0,
                "downvotes" to 0,
                "score" to 0,
                // Held from the feeds, which only show approved highlights.
                "status" to "pending",
                "storage_path" to "highlights/${user.uid}/$id.mp4",
            )
        ).await()
    }

    // ── Flag a video for review ──────────────────────────────────────────
    suspend fun report(highlightId: String, reason: String = "inappropriate") {
        val uid = auth.currentUser?.uid ?: throw IllegalStateException("Not signed in")
        // The report is keyed by the reporter's uid, so reporting the same highlight again
        // overwrites the reason and time, leaving one report per user.
        highlights.document(highlightId).collection("reports").document(uid).set(
            mapOf("reason" to reason, "reported_at" to Timestamp.now())
        ).await()
    }

    // ── Block a user ─────────────────────────────────────────────────────
    suspend fun blockUser(blockedUid: String) {
        val uid = auth.currentUser?.uid ?: throw IllegalStateException("Not signed in")
        // Keyed by the blocked uid, so blocking the same user twice just refreshes blocked_at.
        users.document(uid).collection("blocks").document(blockedUid)
            .set(mapOf("blocked_at" to Timestamp.now())).await()
    }

    fun blockedUserIds(): Flow<Set<String>> = callbackFlow {
        val uid = auth.currentUser?.uid
        if (uid == null) { trySend(emptySet()); close(); return@callbackFlow }
        // Emits the document ids, which are the blocked uids. Listener errors are ignored.
        val reg = users.document(uid).collection("blocks").addSnapshotListener { snap, _ ->
            trySend(snap?.documents?.map { it.id }?.toSet() ?: emptySet())
        }
        awaitClose { reg.remove() }
    }

    // ── Thumbnail (local frame grab) ─────────────────────────────────────
    internal fun extractThumbnail(context: Context, videoUri: Uri): ByteArray? = try {
        val retriever = MediaMetadataRetriever()
        // Released even when the source can't be opened or decoded.
        val frame = try {
            retriever.setDataSource(context, videoUri)
            // The time is in microseconds, so 500_000 is half a second into the clip.
            retriever.getFrameAtTime(500_000) // 0.5s in
        } finally {
            // Released in finally so the native retriever is freed whether or not the frame was
            // read.
            retriever.release()
        }
        // A null frame yields null, and any exception from opening, decoding or compressing also
        // yields null through the outer catch.
        frame?.let { bmp ->
            val out = ByteArrayOutputStream()
            // JPEG at quality 82 on a 0–100 scale.
            bmp.compress(Bitmap.CompressFormat.JPEG, 82, out)
            out.toByteArray()
        }
    } catch (e: Exception) { null }

    companion object {
        sealed interface VoteAction {
            data class Set(val value: Int) : VoteAction
            data object Clear : VoteAction
        }

        /**
         * Tapping down sets a -1 vote, or clears it if the user already has -1.
         * Tapping up goes straight to +1 from no vote or -1, then climbs by one
         * per tap up to +10, after which the vote is cleared.
         */
        fun voteAction(current: Int?, tapped: Int): VoteAction {
            // Only the sign of tapped matters. Traces: current null with tap 1 gives c=0 and
            // Set(1). Current 5 with tap -1 gives Set(-1). Current -1 with tap -1 gives Clear.
            // Current -1 with tap 1 gives Set(1). Current 10 with tap 1 gives Clear.
            val c = current ?: 0
            return when {
                tapped < 0 -> if (c == -1) VoteAction.Clear else VoteAction.Set(-1) // downvote
                c <= 0 -> VoteAction.Set(1)                                          // unvoted or on -1 → straight to +1
                c >= 10 -> VoteAction.Clear                                          // +10 → clear
                else -> VoteAction.Set(c + 1)                                        // +n → +(n+1)
            }
        }
    }
}
