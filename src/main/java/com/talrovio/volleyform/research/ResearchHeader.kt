package com.talrovio.volleyform.research

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talrovio.volleyform.ui.theme.VFColors

// Header item of the research list
internal val researchHeader: @Composable LazyItemScope.() -> Unit = {
    Text("Grow Your Knowledge", Modifier.padding(top = 8.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineLarge)
    Text("Summaries of peer-reviewed sports science \u2014 so you know the \"why\" behind your training. Educational, not medical advice.", Modifier.padding(top = 4.dp), color = VFColors.textSecondary, fontSize = 14.sp)
    Spacer(Modifier.height(6.dp))
    Text("Read the Research \u00b7 Injury Prevention", color = VFColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}
