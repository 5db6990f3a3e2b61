/*
 * Maps each SkillType to its display styling: a two-colour gradient, a filled Material icon and a
 * short tagline. The gradients mix shared VFColors theme colours with fixed colour literals.
 */
package com.talrovio.volleyform.analyze

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.PanTool
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SportsVolleyball
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.talrovio.volleyform.ui.theme.VFColors

/**
 * Visual presentation (gradient + icon) per skill.
 */
data class SkillStyle(
    val gradient: List<Color>,
    val icon: ImageVector,
    val tagline: String,
) {
    companion object {
        /**
         * Builds a new SkillStyle on each call rather than caching one. The when covers all five
         * SkillType entries without an else, so adding a skill requires a matching arm here.
         */
        fun of(skill: SkillType): SkillStyle = when (skill) {
            SkillType.Setting -> SkillStyle(
                gradient = listOf(VFColors.primary, VFColors.primaryDeep),
                icon = Icons.Filled.PanTool,
                tagline = "Hands & touch",
            )
            SkillType.Hitting -> SkillStyle(
                gradient = listOf(VFColors.secondary, Color(0xFFF57311)),
                icon = Icons.Filled.Bolt,
                tagline = "Attack & power",
            )
            // Serving and Passing use only literal colours, while the other skills start their
            // gradient with a VFColors theme colour.
            SkillType.Serving -> SkillStyle(
                gradient = listOf(Color(0xFF2DE2C4), Color(0xFF17A98C)),
                icon = Icons.Filled.SportsVolleyball,
                tagline = "Serve & toss",
            )
            SkillType.Blocking -> SkillStyle(
                gradient = listOf(VFColors.lavender, Color(0xFF4B3FCF)),
                icon = Icons.Filled.Shield,
                tagline = "Wall & timing",
            )
            SkillType.Passing -> SkillStyle(
                gradient = listOf(Color(0xFFFF9F45), Color(0xFFF5731A)),
                icon = Icons.Filled.SwapVert,
                tagline = "Platform & control",
            )
        }
    }
}
