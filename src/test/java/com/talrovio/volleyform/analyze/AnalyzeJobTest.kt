/*
 * Runs the whole analysis flow inside MainActivity with no real video. Each clip is a duration
 * plus one painted bitmap per 100 ms, registered with Robolectric's MediaMetadataRetriever shadow,
 * and the photo picker's answer is delivered through the shadow activity. The test then waits for
 * the result screen and reads back the one analysis saved for the signed-in user. Poses come from
 * body() and settingKnees, shared with TechniqueAnalysisServiceTest.
 */
package com.talrovio.volleyform.analyze

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.talrovio.volleyform.MainActivity
import com.talrovio.volleyform.resetFirebase
import com.talrovio.volleyform.signInTestUser
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AnalyzeJobTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = resetFirebase()

    /** Paints each joint as the pose stand-in reads it: landmark i is a 3×3 dot of rgb(255, 7 i, 0). */
    private fun frame(pose: Map<JointName, Pair<Double, Double>>?) = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply {
        pose?.forEach { (joint, p) ->
            val i = JointName.mediaPipeIndexToJoint.entries.first { it.value == joint }.key
            for (dx in -1..1) for (dy in -1..1) setPixel((p.first * 200).toInt() + dx, (p.second * 200).toInt() + dy, Color.rgb(255, 7 * i, 0))
        }
    }

    /** A clip of one frame per 100 ms, as the estimator samples it. */
    private fun clip(name: String, poses: List<Map<JointName, Pair<Double, Double>>?>): Uri {
        val uri = Uri.parse("content://media/external/video/media/$name")
        val source = DataSource.toDataSource(rule.activity, uri)
        // The duration is in milliseconds, so 12 poses give "1200".
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "${poses.size * 100}")
        // Frame times are in microseconds, so frame 3 sits at 300 000 µs, which is 300 ms into the
        // clip.
        poses.forEachIndexed { i, p -> ShadowMediaMetadataRetriever.addFrame(source, i * 100_000L, frame(p)) }
        return uri
    }

    /** Taps the skill's card and answers the photo picker it opens with the clip. */
    private fun analyze(skill: String, video: Uri) {
        rule.onNodeWithText(skill).performScrollTo().performClick()
        val activity = shadowOf(rule.activity)
        // Tapping a skill card starts the system photo picker for a result. The test checks the
        // intent's action, then answers RESULT_OK with the clip's URI as data.
        val request = activity.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(video))
    }

    /**
     * Polls the semantics tree for up to 10 s, because the result only appears once the analysis
     * has finished.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun analyzingAClipScoresItsPosesAndSavesTheAnalysis() {
        signInTestUser()
        rule.onNode(hasText("Analyze") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

        analyze("Setting", clip("set", settingKnees.map { body(it) }))
        waitFor("Overall score")
        rule.onNodeWithText("96").assertExists()
        rule.onNodeWithText("Great hand position - setting well above your forehead").assertExists()
        rule.onNodeWithText("Injury Risk").assertExists()
        // history() is a flow. first() takes its current list, and single() requires exactly one
        // saved analysis.
        val saved = runBlocking { AnalysisRepository().history().first() }.single()
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, saved.userId)
        assertEquals(listOf(SkillType.Setting, 96, RiskLevel.Low), listOf(saved.skill, saved.overallScore, saved.injuryRisk))

        // Upright hips raise the lean message on each of the 10 frames; it is listed once.
        rule.onNodeWithText("Analyze another rep").performScrollTo().performClick()
        analyze("Passing", clip("pass", List(10) { body() }))
        waitFor("Overall score")
        rule.onAllNodesWithText("Lean forward slightly - keep weight on balls of your feet").assertCountEquals(1)

        rule.onNodeWithText("Analyze another rep").performScrollTo().performClick()
        // Ten blank frames hold no person, so the flow ends on the detection error. waitFor fails
        // the test if that error never shows.
        analyze("Hitting", clip("empty", List(10) { null }))
        waitFor("Couldn't detect a person in the video. Make sure the full body is visible.")
    }
}
