/*
 * Exercises the Highlights tab end to end under Robolectric, plus the vote and parsing rules
 * behind it. Each UI test signs in, seeds clip documents into the highlights collection under
 * volleyform/v1, switches to the tab and drives the Compose UI. It then reads back what the app
 * wrote to Firestore, what it rendered and which player it opened. The helpers share the compose
 * rule and the v1 reference, and reads use a listener that is added and removed at once.
 * resetFirebase runs after every test so seeded data and the signed-in user do not carry over.
 */
package com.talrovio.volleyform.highlights

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.ViewGroup
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.view.descendants
import androidx.media3.ui.PlayerView
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.talrovio.volleyform.MainActivity
import com.talrovio.volleyform.highlights.HighlightsRepository.Companion.VoteAction
import com.talrovio.volleyform.highlights.HighlightsRepository.Companion.voteAction
import com.talrovio.volleyform.resetFirebase
import com.talrovio.volleyform.signInTestUser
import java.io.File
import java.util.Date
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * The fixed screen qualifiers keep layout positions the same from run to run. NATIVE graphics
 * makes view.draw produce real pixels, which drawnIn compares against.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HighlightsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so every access asks for the current FirebaseFirestore instance instead of keeping
     * one across resetFirebase.
     */
    private val v1 get() = FirebaseFirestore.getInstance().collection("volleyform").document("v1")
    /**
     * Throws if nobody is signed in, so it is only valid after signInTestUser.
     */
    private val uid get() = FirebaseAuth.getInstance().currentUser!!.uid

    @After
    fun tearDown() = resetFirebase()

    /** Signs in, lets the server approve clips by Sam, then opens the Highlights tab. */
    private fun openFeed(vararg clips: Map<String, Any>) {
        signInTestUser()
        // The document id is the title, so titles must be unique within a test; a repeated title
        // overwrites the earlier clip.
        clips.forEach { v1.collection("highlights").document(it["title"] as String).set(it) }
        // Matching both the text and the Tab role picks the navigation tab rather than any other
        // node reading "Highlights".
        rule.onNode(hasText("Highlights") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
            .performClick()
    }

    /**
     * The defaults give an approved hitting clip with score 0 created now. daysAgo subtracts whole
     * 24-hour spans, so daysAgo = 2 is 172,800,000 ms before now.
     */
    private fun clip(title: String, score: Int = 0, daysAgo: Int = 0, skill: String = "hitting", status: String = "approved") =
        mapOf("user_id" to "sam", "user_name" to "Sam", "title" to title, "video_url" to "https://cdn.example/$title.mp4?alt=media",
            "skill" to skill, "status" to status, "score" to score,
            "created_at" to Timestamp(Date(System.currentTimeMillis() - daysAgo * 86_400_000L)))

    /**
     * Returns the document's fields, or null when it does not exist.
     */
    private fun read(doc: DocumentReference): Map<String, Any?>? {
        var data: Map<String, Any?>? = null
        // The listener is removed straight after it is added, so the result relies on the callback
        // running during addSnapshotListener; otherwise data stays null.
        doc.addSnapshotListener { snap, _ -> data = snap?.data }.remove()
        return data
    }

    /**
     * Keeps the titles that have at least one node and sorts them top to bottom. onNodeWithText
     * needs exactly one match, so a title shown twice fails here. For example, if New dig sits
     * above Old ace the result is [New dig, Old ace].
     */
    private fun titlesShown(vararg titles: String) =
        titles.filter { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
            .sortedBy { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }

    /** Whether the icon is drawn with this colour anywhere in its bounds. */
    private fun drawnIn(icon: String, color: Int): Boolean {
        // Bounds are in window coordinates, which line up with the decor view's own pixel
        // coordinates used below.
        val b = rule.onNodeWithContentDescription(icon).fetchSemanticsNode().boundsInWindow
        val view = rule.activity.window.decorView
        // Renders the whole window into an ARGB bitmap so pixels can be checked after composition.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // A single pixel with an exact ARGB match anywhere in the icon's bounds is enough.
        // Anti-aliased edges alone would not match.
        return (b.left.toInt() until b.right.toInt()).any { x -> (b.top.toInt() until b.bottom.toInt()).any { y -> bitmap.getPixel(x, y) == color } }
    }

    @Test
    fun feedShowsApprovedClipsOfTheSkillByScoreOrDate() {
        // Old ace has score 9 and is two days old, New dig has score 1 and is one day old. The
        // pending clip and the setting clip must never show on the hitting feed.
        openFeed(clip("Old ace", score = 9, daysAgo = 2), clip("New dig", score = 1, daysAgo = 1),
            clip("Held back", status = "pending"), clip("Quick set", skill = "setting"))
        val all = arrayOf("Old ace", "New dig", "Held back", "Quick set")
        // The default order is by score, so 9 comes before 1.
        assertEquals(listOf("Old ace", "New dig"), titlesShown(*all))
        rule.onNodeWithText("Recent").performClick()
        // Recent orders by created_at, so the one-day-old clip comes first.
        assertEquals(listOf("New dig", "Old ace"), titlesShown(*all))
        rule.onNodeWithText("Set").performClick()
        // The Set chip filters to skill "setting".
        assertEquals(listOf("Quick set"), titlesShown(*all))
        rule.onNodeWithText("Serve").performClick()
        // A skill with no approved clips shows the empty-state text.
        rule.onNodeWithText("No best-Serve clips yet — be the first! 🏐").assertExists()
    }

    @Test
    fun votesFollowTheCycleAndTheArrowsShowMine() {
        openFeed(clip("Old ace"))
        // Each voter has one vote document keyed by their uid.
        val vote = v1.collection("highlights").document("Old ace").collection("votes").document(uid)
        rule.onNodeWithContentDescription("Upvote").performClick()
        // Two upvotes from no vote give 1 and then 2, matching voteAction below.
        rule.onNodeWithContentDescription("Upvote").performClick()
        assertEquals(2, read(vote)?.get("value"))
        assertTrue(drawnIn("Upvote", 0xFF3DDC84.toInt()))
        // A downvote on a positive vote jumps straight to -1.
        rule.onNodeWithContentDescription("Downvote").performClick()
        assertEquals(-1, read(vote)?.get("value"))
        // The arrows show the caller's own vote: after switching to a downvote, the upvote colour
        // is gone.
        assertTrue(drawnIn("Downvote", 0xFFFF5436.toInt()) && !drawnIn("Upvote", 0xFF3DDC84.toInt()))
        // A downvote on -1 clears the vote, which deletes the document.
        rule.onNodeWithContentDescription("Downvote").performClick()
        assertNull(read(vote))
    }

    @Test
    fun reportAndBlockAreStoredForMeAndBlockHidesTheUser() {
        openFeed(clip("Old ace"))
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Report this clip").performClick()
        // A report is stored under reports/<uid> of the clip, with a reason field.
        assertEquals("inappropriate", read(v1.collection("highlights").document("Old ace").collection("reports").document(uid))?.get("reason"))
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Block Sam").performClick()
        // A block is stored under the blocker's user document, keyed by the clip author's user_id.
        assertTrue(read(v1.collection("users").document(uid).collection("blocks").document("sam")) != null)
        // The blocked author's only clip is hidden, so the feed falls back to the empty state.
        rule.onNodeWithText("No best-Hit clips yet — be the first! 🏐").assertExists()
    }

    @Test
    fun tappingACardPlaysItsVideo() {
        openFeed(clip("Old ace"))
        rule.onNodeWithContentDescription("Play").performClick()
        rule.waitForIdle()
        // single() fails unless exactly one PlayerView is in the window.
        val player = (rule.activity.window.decorView as ViewGroup).descendants.filterIsInstance<PlayerView>().single().player!!
        // The player gets the stored video_url unchanged, including its query string.
        assertEquals("https://cdn.example/Old ace.mp4?alt=media", player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun uploadStoresClipThumbnailAndPendingDocumentThenReturnsToTheFeed() {
        openFeed()
        val video = File(rule.activity.cacheDir, "rally.mp4").apply { writeBytes(byteArrayOf(0, 0, 0, 24, 102, 116)) }
        val uri = Uri.fromFile(video)
        // Registers a frame for this source so the upload's thumbnail extraction gets a bitmap.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(rule.activity, uri), 500_000,
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888))
        rule.onNodeWithContentDescription("Upload").performClick()
        rule.onNodeWithText("Serve").performClick()
        rule.onNodeWithText("Choose video").performClick()
        val activity = shadowOf(rule.activity)
        // Answers the picker the app started with RESULT_OK and the file's URI, as if the user had
        // chosen it.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.onNodeWithText("Title (optional)").performTextInput("Jump serve")
        // Frame by frame: "Posted!" is shown for the one frame before the screen goes back.
        rule.mainClock.autoAdvance = false
        // With autoAdvance off, nothing recomposes until the loop advances the clock.
        rule.onNodeWithText("Upload").performClick()
        val seen = mutableSetOf<String>()
        // Advances one frame at a time for at most 200 frames, recording which status texts
        // appear. It stops on the pass after "Posted!" is first seen.
        for (frame in 1..200) {
            if ("Posted! 🏐" in seen) break
            rule.mainClock.advanceTimeByFrame()
            seen += listOf("Uploading… 0%", "Posted! 🏐").filter { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
        }
        // Restored so the later waits advance time on their own again.
        rule.mainClock.autoAdvance = true
        assertEquals(setOf("Uploading… 0%", "Posted! 🏐"), seen)
        // The Recent sort chip only exists on the feed, so this shows the screen went back.
        rule.onNodeWithText("Recent").assertExists()
        // The feed is the one that opened upload, so Back leaves it rather than reopening upload.
        Espresso.pressBack()
        rule.onNodeWithText("Share a Highlight").assertDoesNotExist()

        var docs = emptyList<DocumentSnapshot>()
        // The same add-then-remove read as read(); single() requires exactly one highlight
        // document.
        v1.collection("highlights").addSnapshotListener { snap, _ -> docs = snap!!.documents }.remove()
        val doc = docs.single().data!!
        // An upload is stored as pending under the signed-in uid, and the Serve chip maps to skill
        // "serving".
        assertEquals(listOf(uid, "Jump serve", "serving", "pending"), listOf("user_id", "title", "skill", "status").map { doc[it] })
        // In this setup the stored video_url is a file URI whose file holds exactly the chosen
        // video's bytes.
        assertArrayEquals(video.readBytes(), File(Uri.parse(doc["video_url"] as String).path!!).readBytes())
        assertTrue(File(Uri.parse(doc["thumbnail_url"] as String).path!!).length() > 0)
    }

    @Test
    fun voteCycleAndHighlightRules() {
        // Repeated upvotes from 0 step 0, 1, … 10. At 10 an upvote no longer yields a Set, so the
        // sequence ends there.
        assertEquals((0..10).toList(), generateSequence(0) { (voteAction(it, 1) as? VoteAction.Set)?.value }.toList())
        // An upvote on no vote or on -1 sets 1. A downvote on no vote or on any positive vote (7
        // here) sets -1. A downvote on -1 clears.
        assertEquals(listOf(VoteAction.Set(1), VoteAction.Set(1), VoteAction.Set(-1), VoteAction.Set(-1), VoteAction.Clear),
            listOf(voteAction(null, 1), voteAction(-1, 1), voteAction(null, -1), voteAction(7, -1), voteAction(-1, -1)))
        // Highlight.from needs user_id and video_url as strings; counts take any number.
        assertEquals(Highlight("h", "u", "Player", "", "v", null, "hitting", null, 2, 0, 3),
            Highlight.from(DocumentSnapshot("h", mapOf("user_id" to "u", "video_url" to "v", "upvotes" to 2.7, "score" to 3))))
        // A missing user_id, a non-string video_url or no data at all each make from return null.
        listOf(mapOf("video_url" to "v"), mapOf("user_id" to "u", "video_url" to 7), null)
            .forEach { assertNull(Highlight.from(DocumentSnapshot("h", it))) }
    }
}
