/*
 * Enumerates body joints, each carrying a snake_case string key, and its companion holds two
 * shared lookups: the subset of joints used for volleyball analysis and a table that turns
 * MediaPipe landmark indices into joints. A landmark index outside that table has no joint.
 */
package com.talrovio.volleyform.analyze

/**
 * Joint identifiers used throughout the analysis pipeline.
 */
enum class JointName(val key: String) {
    Nose("nose"),
    LeftEye("left_eye"),
    RightEye("right_eye"),
    LeftEar("left_ear"),
    RightEar("right_ear"),
    /**
     * Neck has no entry in the MediaPipe index table, so that lookup never produces it.
     */
    Neck("neck"),
    LeftShoulder("left_shoulder"),
    RightShoulder("right_shoulder"),
    LeftElbow("left_elbow"),
    RightElbow("right_elbow"),
    LeftWrist("left_wrist"),
    RightWrist("right_wrist"),
    /**
     * Root is absent from both companion collections.
     */
    Root("root"),
    LeftHip("left_hip"),
    RightHip("right_hip"),
    LeftKnee("left_knee"),
    RightKnee("right_knee"),
    LeftAnkle("left_ankle"),
    RightAnkle("right_ankle");

    /**
     * Both collections are built once, when the companion is first used; an index missing from the
     * map yields null from get.
     */
    companion object {
        val volleyballKeyJoints: List<JointName> = listOf(
            LeftShoulder, RightShoulder,
            LeftElbow, RightElbow,
            LeftWrist, RightWrist,
            LeftHip, RightHip,
            LeftKnee, RightKnee,
            LeftAnkle, RightAnkle,
            Neck, Nose
        )

        // Map from MediaPipe pose landmark indices to our JointName.
        // MediaPipe: 0=nose, 11=left_shoulder, 12=right_shoulder, 13=left_elbow,
        // 14=right_elbow, 15=left_wrist, 16=right_wrist, 23=left_hip, 24=right_hip,
        // 25=left_knee, 26=right_knee, 27=left_ankle, 28=right_ankle.
        val mediaPipeIndexToJoint: Map<Int, JointName> = mapOf(
            0 to Nose,
            2 to LeftEye,
            5 to RightEye,
            7 to LeftEar,
            8 to RightEar,
            11 to LeftShoulder,
            12 to RightShoulder,
            13 to LeftElbow,
            14 to RightElbow,
            15 to LeftWrist,
            16 to RightWrist,
            23 to LeftHip,
            24 to RightHip,
            25 to LeftKnee,
            26 to RightKnee,
            27 to LeftAnkle,
            28 to RightAnkle
        )
    }
}
