/*
 * Read-only record of one technique phase, holding its position number, name, description and key
 * points.
 */
package com.talrovio.volleyform.reference

data class TechniquePhase(
    val order: Int,
    val name: String,
    val description: String,
    val keyPoints: List<String>
)
