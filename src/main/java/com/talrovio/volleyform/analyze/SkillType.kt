package com.talrovio.volleyform.analyze

/**
 * The skill being analyzed.
 *
 * Visual presentation (gradient + icon) lives next to the enum: see [SkillStyle.of].
 */
enum class SkillType(val key: String, val displayName: String) {
    Setting("setting", "Setting"),
    Hitting("hitting", "Hitting"),
    Serving("serving", "Serving"),
    Blocking("blocking", "Blocking"),
    Passing("passing", "Passing");

    companion object {
        /**
         * A null or unmatched key falls back to Setting rather than failing.
         */
        fun fromKey(k: String?): SkillType = entries.firstOrNull { it.key == k } ?: Setting
    }
}
