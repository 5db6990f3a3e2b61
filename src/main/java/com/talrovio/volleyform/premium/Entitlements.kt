/*
 * Provides a premium-access flag and the Compose screen shown for a gated feature. hasAccess
 * answers from the current value of one shared flow, while other code can collect isPremium to
 * react when it changes. PaywallScreen keeps no state of its own: it shows the passed feature's
 * title and blurb, then lists every PremiumFeature entry.
 */
package com.talrovio.volleyform.premium

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrovio.volleyform.ui.theme.VFColors
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Entitlement hook. Everything is currently unlocked, and the paywall's
 * purchase button does nothing.
 */
object Entitlements {
    /**
     * Public and mutable, so any caller can change access at runtime; it starts as true.
     */
    val isPremium = MutableStateFlow(true)

    /**
     * Every feature gets the same answer, read from the flag at call time; a composable calling
     * this does not recompose when the flag later changes.
     */
    fun hasAccess(feature: PremiumFeature): Boolean = isPremium.value
}

@Composable
fun PaywallScreen(feature: PremiumFeature) {
    Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // An 84dp circle filled with a blue-to-violet diagonal gradient, with the emoji centred
        // inside it.
        Box(
            modifier = Modifier.padding(top = 24.dp).size(84.dp).background(
                Brush.linearGradient(listOf(Color(0xFF5BA3FF), Color(0xFF8A7CFF))),
                CircleShape
            ),
            contentAlignment = Alignment.Center
        ) {
            Text("👑", fontSize = 38.sp)
        }
        Text("Unlock " + feature.title, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text(feature.blurb, color = VFColors.textSecondary, textAlign = TextAlign.Center)
        // clip comes before background so the panel colour follows the rounded corners.
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(VFColors.panel).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("VolleyForm Premium includes", fontWeight = FontWeight.Bold, color = VFColors.textPrimary)
            // entries keeps declaration order, so this list follows the enum's order and grows
            // with each new entry.
            PremiumFeature.entries.forEach { Text("✓  " + it.title, fontSize = 14.sp, color = VFColors.textPrimary) }
        }
        Button(onClick = { }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = VFColors.primary)) {
            Text("Continue")
        }

        Text("Free forever: technique scoring & community Highlights.", fontSize = 11.sp, color = VFColors.textSecondary)
    }
}
