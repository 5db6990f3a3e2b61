/*
 * Cuts a time range from a video into a new MP4 in outDir by copying compressed video and audio
 * samples from an extractor into a muxer. trim adds the tracks, starts the muxer, copies the
 * tracks one after another, then stops it. A source with no video or audio track, or any
 * exception, gives null.
 */
package com.talrovio.volleyform.capture

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.nio.ByteBuffer

/** Copies the [startUs, endUs] range of a video (with audio) without re-encoding. */

object VideoTrimmer {
    fun trim(srcPath: String, startUs: Long, endUs: Long, outDir: File): File? {
        val ext = MediaExtractor()
        var mux: MediaMuxer? = null
        try {
            ext.setDataSource(srcPath)
            val out = File(outDir, "vf_hl_${System.nanoTime()}.mp4")
            mux = MediaMuxer(out.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            val map = HashMap<Int, Int>()
            // The read buffer starts at 1 MiB and grows to the largest max input size that any
            // kept track declares.
            var maxSize = 1 shl 20
            for (i in 0 until ext.trackCount) {
                val fmt = ext.getTrackFormat(i)
                val mime = fmt.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                    map[i] = mux.addTrack(fmt)
                    if (fmt.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        maxSize = maxOf(maxSize, fmt.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                    }
                }
            }
            if (map.isEmpty()) return null

            val buf = ByteBuffer.allocate(maxSize)
            val info = MediaCodec.BufferInfo()
            mux.start()
            var timeOffset = -1L
            for ((srcTrack, dstTrack) in map) {
                ext.selectTrack(srcTrack)
                // Seeking to the previous sync sample makes copying start on a keyframe, so output
                // may begin slightly before startUs.
                ext.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                while (true) {
                    val t = ext.sampleTime
                    if (t < 0 || t > endUs) break
                    val size = ext.readSampleData(buf, 0)
                    if (size < 0) break
                    // The offset comes from the first sample written and is shared by all tracks:
                    // if that sample is at 2,000,000 µs it becomes 0, and later tracks' earlier
                    // samples clamp to 0.
                    if (timeOffset < 0) timeOffset = t
                    info.offset = 0
                    info.size = size
                    info.presentationTimeUs = maxOf(0L, t - timeOffset)
                    info.flags = ext.sampleFlags
                    mux.writeSampleData(dstTrack, buf, info)
                    ext.advance()
                }
                ext.unselectTrack(srcTrack)
            }
            mux.stop()
            return out
        } catch (e: Exception) {
            return null
        } finally {
            try { mux?.release() } catch (_: Exception) {}
            ext.release()
        }
    }
}
