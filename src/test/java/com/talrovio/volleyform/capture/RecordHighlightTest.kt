/*
 * Tests highlight capture both end to end and in parts: the record screen opened from the Analyze
 * tab, scoring, posting and sharing a clip, the settings dialog, the recorder's stop-and-restart
 * cycle, angle-to-rotation mapping and keyframe-aligned trimming. With no camera, the screen's
 * recorder is reached by reflection through the orientation listener it registers, and clips are
 * handed to its onClip callback directly. CaptureSettings, the Firestore highlights collection and
 * the cache directory carry state between steps, and tearDown resets Firebase.
 */
package com.talrovio.volleyform.capture

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.Surface
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.firestore.FirebaseFirestore
import com.talrovio.volleyform.MainActivity
import com.talrovio.volleyform.analyze.SkillType
import com.talrovio.volleyform.resetFirebase
import com.talrovio.volleyform.signInTestUser
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RecordHighlightTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val sensors get() = shadowOf(rule.activity.getSystemService(SensorManager::class.java))

    @After
    fun tearDown() = resetFirebase()

    /** Signs in and opens the record screen; an accelerometer lets its orientation listener register. */
    private fun openRecordScreen() {
        sensors.addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build())
        signInTestUser()
        rule.onNode(hasText("Analyze") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
        rule.onNodeWithText("⭐ Record & Highlight").performClick()
    }

    /** The screen's recorder, reached through the orientation listener that it registered. */
    private fun recorderOnScreen(): HighlightRecorder {
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)!!
        // single() requires exactly one registered sensor listener. Its enclosing instance, read
        // through the this$0 field, must hold a field named recorder, so renaming either field
        // breaks this lookup.
        return sensors.listeners.single().field("this$0").field("recorder") as HighlightRecorder
    }

    /** A clip file whose one frame holds a body as the pose stand-in reads it (landmark i: rgb(255, 7 i, 0)). */
    private fun clip(): Uri {
        // The file name must stay vf_hl_1.mp4, because the share assertion expects it under the
        // clips/ path. Its 64 bytes only make the file exist, since the frames come from the
        // retriever shadow.
        val uri = Uri.fromFile(File(rule.activity.cacheDir, "vf_hl_1.mp4").apply { writeBytes(ByteArray(64)) })
        val frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        // Pixel coordinates on the 100 px frame, one pixel per landmark: index 0 sits at (50, 10),
        // 15 and 16 on row 4, and 27 and 28 on row 95.
        mapOf(0 to (50 to 10), 11 to (40 to 25), 12 to (60 to 25), 13 to (38 to 14), 14 to (62 to 14), 15 to (45 to 4),
            16 to (55 to 4), 23 to (44 to 55), 24 to (56 to 55), 25 to (44 to 75), 26 to (56 to 75), 27 to (44 to 95), 28 to (56 to 95))
            .forEach { (i, p) -> frame.setPixel(p.first, p.second, Color.rgb(255, 7 * i, 0)) }
        val source = DataSource.toDataSource(rule.activity, uri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "100")
        ShadowMediaMetadataRetriever.addFrame(source, 0, frame)
        return uri
    }

    /**
     * substring = true lets a line that puts the score before "/100 · Setting" match, whatever
     * score is shown.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun aClipFromTheRecorderIsScoredPostedSharedAndAnalyzed() {
        // Stored before the screen opens. CaptureSettings instances share the stored values, as a
        // fresh instance later reads lastPlayer back.
        CaptureSettings(rule.activity).lightning = true
        openRecordScreen()
        rule.onNodeWithText("Allow camera", substring = true).assertExists()
        // Without granted permissions, the screen requests camera and audio together, camera
        // first.
        assertEquals(listOf(CAMERA, RECORD_AUDIO), shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.toList())
        rule.onNodeWithText("Player").performTextInput("Sam")

        // The camera would finalize a recording; the clip it hands over is made here instead.
        val clip = clip()
        // Called on the UI thread, as a finished recording would be; !! fails the test if the
        // screen never set onClip.
        rule.runOnUiThread { recorderOnScreen().onClip!!(clip) }
        waitFor("/100 · Setting")
        rule.onNodeWithText("Caption").performTextInput("Match point")
        rule.onNodeWithText("Post").performClick()
        waitFor("Posted ✓")

        // The listener is removed straight after it is added, so the assertions rely on it having
        // already run once with the current snapshot. single() requires exactly one highlight
        // document.
        var doc: Map<String, Any?>? = null
        FirebaseFirestore.getInstance().collection("volleyform").document("v1").collection("highlights")
            .addSnapshotListener { snap, _ -> doc = snap!!.documents.single().data }.remove()
        assertEquals("pending", doc!!["status"])
        assertEquals("Sam · Setting · Match point", doc!!["title"])
        assertEquals("Sam", CaptureSettings(rule.activity).lastPlayer)

        rule.onNodeWithText("Share").performClick()
        // Share starts a chooser. The stream of the wrapped send intent is the clip, served by the
        // app's FileProvider from the cache directory under clips/.
        val shared = shadowOf(rule.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("content://com.talrovio.volleyform.fileprovider/clips/vf_hl_1.mp4",
            shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString())
        rule.onNodeWithText("Full analysis").performClick()
        waitFor("Overall score")
        // The analyze screen that opened the recorder shows the result; Back leaves it.
        Espresso.pressBack()
        rule.onNodeWithText("Overall score").assertDoesNotExist()
    }

    @Test
    fun postingSignedOutOffersRetry() = runBlocking {
        val state = mutableStateOf("Post")
        postHighlight(rule.activity, clip(), CaptureSettings(rule.activity), mutableStateOf(SkillType.Hitting), mutableStateOf(""), state)
        assertEquals("Retry", state.value)
    }

    @Test
    fun settingsDialogWritesTheSettingsAndCloseGivesTheOrientationBack() {
        shadowOf(rule.activity.application).grantPermissions(CAMERA, RECORD_AUDIO)
        openRecordScreen()
        // Granted, so nothing is asked; with no camera here the binding fails and nothing records.
        assertNull(shadowOf(rule.activity).lastRequestedPermission)
        rule.onNodeWithText("Not recording", substring = true).assertExists()
        // The record screen locks the orientation while it is open. Close must set it back to
        // UNSPECIFIED and unregister the sensor listener.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, rule.activity.requestedOrientation)

        rule.onNodeWithContentDescription("Capture settings").performClick()
        rule.onNodeWithText("3s").performClick()
        // The first two toggleables are tapped once each; afterwards both lightning and autoPost
        // read true.
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.onNodeWithText("Done").performClick()
        val settings = CaptureSettings(rule.activity)
        assertEquals(listOf(3, true, true), listOf(settings.lookbackSec, settings.lightning, settings.autoPost))
        // Done also pushes the lookback to the live recorder, not only to the stored settings.
        assertEquals(3, recorderOnScreen().lookbackSec)

        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithText("⭐ Record & Highlight").assertExists()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, rule.activity.requestedOrientation)
        assertTrue(sensors.listeners.isEmpty())
    }

    @Test
    fun postTitleJoinsTheNonBlankPartsWithin120Characters() {
        val settings = CaptureSettings(rule.activity)
        assertEquals("Hitting", postTitle(settings, SkillType.Hitting, "  "))
        settings.lastPlayer = "Sam"
        assertEquals("Sam · Passing · Dig!", postTitle(settings, SkillType.Passing, " Dig! "))
        // The 120 character limit at work: the player, skill and separators take 16 characters, so
        // 104 of the 200 x's are kept.
        assertEquals("Sam · Hitting · " + "x".repeat(104), postTitle(settings, SkillType.Hitting, "x".repeat(200)))
    }

    @Test
    fun eachHighlightStopsItsOwnRecordingAndNoSourceFileIsLeft() {
        shadowOf(rule.activity.application).grantPermissions(CAMERA, RECORD_AUDIO)
        // Built directly rather than taken from a screen. A VideoCapture is assigned by hand so
        // that start has an output to record to.
        val recorder = HighlightRecorder(rule.activity)
        recorder.videoCapture = VideoCapture.withOutput(Recorder.Builder().build())
        val main = shadowOf(Looper.getMainLooper())
        // With no camera nothing is written, so the current recording's file is filled here.
        fun fillSource() = (HighlightRecorder::class.java.getDeclaredField("currentFile").apply { isAccessible = true }
            .get(recorder) as File).writeBytes(ByteArray(8))
        // One task at a time, so the trim between a highlight's finalize and the restart is seen.
        fun stepUntilRecording(on: Boolean) = repeat(500) {
            // runOneTask runs one main-looper task, and the sleep lets background work post its
            // next one. After 500 rounds the loop gives up quietly, and the assertions that follow
            // report the failure.
            if (recorder.isRecording != on) { main.runOneTask(); Thread.sleep(10) }
        }

        recorder.start()
        fillSource()
        recorder.captureHighlight()
        stepUntilRecording(false)
        // The first press has stopped the recording, so this second press lands while isRecording
        // is false. Once recording resumes, only one highlight is counted.
        recorder.captureHighlight()
        stepUntilRecording(true)
        assertEquals(1, recorder.highlightCount)

        // Stopped and restarted within the tail: the late stop leaves the new recording running, so
        // its highlight finalizes and later presses still count.
        fillSource()
        recorder.captureHighlight()
        recorder.stop()
        recorder.start()
        // Advances the main looper by 3 s in 100 ms steps, with sleeps between them so off-thread
        // work can post back.
        repeat(30) { main.idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
        recorder.captureHighlight()
        stepUntilRecording(false)
        stepUntilRecording(true)
        recorder.captureHighlight()
        assertEquals(4, recorder.highlightCount)
        // Every vf_rec_ source file in the cache must be gone once the highlights are done.
        assertEquals(emptyList<String>(), rule.activity.cacheDir.list()!!.filter { it.startsWith("vf_rec_") })
        // As leaving the screen does, so no restart reaches the next test.
        recorder.stop()
    }

    @Test
    fun orientationListenerTurnsTheDeviceAngleIntoTheOppositeRotation() {
        val recorder = HighlightRecorder(rule.activity)
        recorder.videoCapture = VideoCapture.withOutput(Recorder.Builder().build())
        val listener = RecordOrientationListener(rule.activity, recorder)
        // Each device angle maps to the opposite rotation: 90 gives ROTATION_270 and 270 gives
        // ROTATION_90, while 10 and 320 both snap to ROTATION_0.
        for ((angle, rotation) in listOf(10 to Surface.ROTATION_0, 90 to Surface.ROTATION_270,
                180 to Surface.ROTATION_180, 270 to Surface.ROTATION_90, 320 to Surface.ROTATION_0)) {
            listener.onOrientationChanged(angle)
            assertEquals(rotation, recorder.videoCapture!!.targetRotation)
        }
    }

    /** A video of ten one-byte keyframes, one a second, each byte holding its second. */
    @Implements(MediaExtractor::class)
    class SecondsExtractor {
        /**
         * Index of the current sample, which is also its time in seconds and its one byte of data.
         */
        private var second = 0
        @Implementation fun setDataSource(path: String) {}
        @Implementation fun getTrackCount() = 1
        @Implementation fun getTrackFormat(index: Int): MediaFormat = MediaFormat.createVideoFormat("video/avc", 64, 64)
        @Implementation fun selectTrack(index: Int) {}
        @Implementation fun unselectTrack(index: Int) {}
        /**
         * Any seek floors to the whole second, whatever the mode, so seeking to 6.5 s lands on the
         * keyframe at 6 s.
         */
        @Implementation fun seekTo(timeUs: Long, mode: Int) { second = (timeUs / 1_000_000).toInt() }
        /**
         * Returns -1 past the tenth sample, which is how MediaExtractor marks the end of the data.
         */
        @Implementation fun getSampleTime() = if (second < 10) second * 1_000_000L else -1L
        @Implementation fun getSampleFlags() = MediaExtractor.SAMPLE_FLAG_SYNC
        @Implementation fun readSampleData(buffer: ByteBuffer, offset: Int): Int { buffer.put(offset, second.toByte()); return 1 }
        @Implementation fun advance() = ++second < 10
        @Implementation fun release() {}
    }

    @Test
    @Config(shadows = [SecondsExtractor::class])
    fun trimmerKeepsTheWindowFromTheKeyframeBeforeStartToTheEnd() {
        // !! requires a file back. Bytes 6 to 9 show that the copy starts at the keyframe before
        // 6.5 s and keeps the sample at exactly 9 s.
        val out = VideoTrimmer.trim("/clip.mp4", 6_500_000, 9_000_000, rule.activity.cacheDir)!!
        assertEquals(listOf<Byte>(6, 7, 8, 9), out.readBytes().toList())
    }
}
