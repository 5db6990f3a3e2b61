/*
 * Shows a modal dialog that edits a CaptureSettings object in place: a lookback choice of 3, 5 or
 * 7 seconds, plus two on/off switches. Each control keeps a local Compose state copy so the dialog
 * redraws, and also writes the same value straight into the settings object. Only the lookback
 * change is also reported through a callback. Done and dismiss both just close the dialog, so
 * there is no cancel: each edit takes effect as soon as it is made.
 */
package com.talrovio.volleyform.capture

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talrovio.volleyform.ui.theme.VFColors

/** Settings popover: lookback duration, auto-score, auto-post. */
@Composable
fun CaptureSettingsDialog(
    settings: CaptureSettings,
    onLookback: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // These remembered copies are seeded from settings only on first composition, so later outside
    // changes to settings are not shown while the dialog stays composed.
    var lookback by remember { mutableIntStateOf(settings.lookbackSec) }
    var lightning by remember { mutableStateOf(settings.lightning) }
    var autoPost by remember { mutableStateOf(settings.autoPost) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Done") }
        },
        title = { Text("Capture settings") },
        text = {
            Column {
                Text("Grab the seconds before the tap", fontWeight = FontWeight.SemiBold)
                Row(
                    Modifier.padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Only these three values are offered. If lookbackSec holds any other number,
                    // such as 10, no chip is highlighted until one is tapped.
                    for (n in listOf(3, 5, 7)) {
                        val sel = n == lookback
                        Text(
                            "${n}s",
                            Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .background(if (sel) VFColors.primary else VFColors.panel2)
                                .clickable {
                                    // Tapping 5 sets all three to 5: the local state moves the
                                    // highlight, settings is mutated directly, and the caller is
                                    // told.
                                    lookback = n
                                    settings.lookbackSec = n
                                    onLookback(n)
                                }
                                .padding(horizontal = 18.dp, vertical = 8.dp),
                            color = if (sel) Color.White else VFColors.textSecondary,
                            fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                }
                // Each switch updates the local state, so the toggle redraws, and the settings
                // field. No callback reports these two changes.
                ToggleRow("⚡ Lightning (auto-score)", lightning) {
                    lightning = it; settings.lightning = it
                }
                ToggleRow("Auto-post to Highlight Reel", autoPost) {
                    autoPost = it; settings.autoPost = it
                }
            }
        },
    )
}

/**
 * Gives the label all spare width with weight(1f), which pushes the switch to the right edge. The
 * switch is controlled, so it flips only when the caller updates checked from onChange.
 */
@Composable
private fun ToggleRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f))
        Switch(checked, onChange)
    }
}
