/*
 * Holds a fixed list of research summaries and shows them as a scrolling screen. ResearchScreen
 * builds one LazyColumn with a header item, a block of landing guidance, then one ResearchCard per
 * entry of INJURY_PREVENTION_PAPERS, in list order. Each card shows every field of its paper and
 * opens the paper's url through the platform URI handler when its link text is tapped. No state is
 * held here; the list is read each time the column composes its items.
 */
package com.talrovio.volleyform.research

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrovio.volleyform.ui.theme.VFColors

/**
 * Top-level val built once when the file's class is first loaded; its order is the order the cards
 * appear on screen. Each entry fills all six fields that ResearchCard displays, so adding a paper
 * needs only a new entry with a working url for the link text.
 */
val INJURY_PREVENTION_PAPERS = listOf(
    ResearchPaper(
        title = "Why we watch your knees",
        source = "Hewett et al. · 2005 · Am. J. Sports Medicine",
        finding = "Athletes who landed with their knees collapsing inward (\"dynamic valgus\") had a 4–6× higher rate of ACL injury, and knee-abduction loading prospectively predicted who got hurt.",
        whyItMatters = "Knee valgus on landing is the most validated ACL-risk sign — it's exactly what VolleyForm flags on your landings.",
        citation = "Hewett TE, Myer GD, Ford KR, et al. Biomechanical Measures of Neuromuscular Control and Valgus Loading of the Knee Predict ACL Injury Risk in Female Athletes: A Prospective Study. Am J Sports Med. 2005;33(4):492–501.",
        url = "https://doi.org/10.1177/0363546504269591",
    ),
    ResearchPaper(
        title = "Your landing can be scored — and improved",
        source = "Padua et al. · 2009 · Am. J. Sports Medicine",
        finding = "The Landing Error Scoring System (LESS), a 17-item assessment scored from ordinary video, reliably and validly identifies high-risk jump-landing mechanics.",
        whyItMatters = "It proves landing form can be objectively graded from a phone video and trained — the validated framework VolleyForm's injury screening is built toward.",
        citation = "Padua DA, Marshall SW, Boling MC, et al. The Landing Error Scoring System (LESS) Is a Valid and Reliable Clinical Assessment Tool of Jump-Landing Biomechanics: The JUMP-ACL Study. Am J Sports Med. 2009;37(10):1996–2002.",
        url = "https://doi.org/10.1177/0363546509343200",
    ),
    ResearchPaper(
        title = "Volleyball is hard on knees",
        source = "Lian, Engebretsen & Bahr · 2005 · Am. J. Sports Medicine",
        finding = "\"Jumper's knee\" (patellar tendinopathy) was found in up to ~45% of elite volleyball players — the highest prevalence of any sport studied.",
        whyItMatters = "Volleyball's repeated jump-landings make knee and tendon health uniquely important. Screening your mechanics and managing load isn't optional at a high level.",
        citation = "Lian ØB, Engebretsen L, Bahr R. Prevalence of Jumper's Knee Among Elite Athletes From Different Sports: A Cross-sectional Study. Am J Sports Med. 2005;33(4):561–567.",
        url = "https://doi.org/10.1177/0363546504270454",
    ),
    ResearchPaper(
        title = "Tired legs land dangerously",
        source = "Jump-Landing under Fatigue · 2025",
        finding = "Under fatigue, players landed spike jumps with less knee, hip and ankle flexion (stiffer) and more trunk lean — a pattern that raises patellar-tendon load, largest during fatigue.",
        whyItMatters = "Fatigue changes your landing for the worse. Manage load, rest, and don't grind technique reps when you're gassed.",
        citation = "Comparison of Jump-Landing Biomechanics during and after Fatigue: Investigation on the Optimal Timing of Screenings under Fatigue. 2025. PMC12612828.",
        url = "https://pmc.ncbi.nlm.nih.gov/articles/PMC12612828/",
    ),
    ResearchPaper(
        title = "Land evenly — watch for asymmetry",
        source = "Markerless Motion Capture · 2025",
        finding = "Volleyball players showed significant left/right asymmetry during stop-jump landings, overloading one leg relative to the other.",
        whyItMatters = "An uneven landing concentrates stress on one knee — a risk marker worth spotting and balancing out in training.",
        citation = "Lower Limb Movement Asymmetry Exists During Volleyball Stop-Jump Landing: Insights from Markerless Motion Capture. 2025.",
        url = "https://www.researchgate.net/publication/390757556",
    ),
)

/**
 * Lays the whole screen out as one lazy list, so off-screen cards are not composed until scrolled
 * near; there are no parameters, so the content never changes between compositions.
 */
@Composable
fun ResearchScreen() {
    // The 20dp content padding surrounds the list as a whole, and the 14dp spacing applies only
    // between items, not between the texts inside one item.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // researchHeader is passed as the item's composable content value, making it the first row
        // with no key.
        item(content = researchHeader)
        // Everything in this block counts as one lazy item, so it is composed, recycled and
        // scrolled as a single unit.
        item {
        Text("Why watch your landing?", color = VFColors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(
            "ACL injuries demand immediate care — but most ACLs tear in non-contact, landing the wrong way. This is what the research says you can do about it. Two things move the needle: landing mechanics (knee valgus, tested above) and neuromuscular training strengthening the hamstrings and landing technique.",
            color = VFColors.textSecondary,
            fontSize = 13.sp,
        )
        // The 4dp top padding sets this label slightly apart from the paragraph above it.
        Text(
            "What you can do",
            color = VFColors.primary,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 4.dp),
        )
        // The bullet points are joined into one string with embedded newlines, so they wrap and
        // size as a single Text.
        Text(
            "• Every session: do a warm-up and land softly with your knees tracking over your toes (or use VolleyForm to check).\n" +
                "• Weekly: a 20–40 w victory Nordic neuromuscular-training program (e.g. the Japanese VLEN protocol) is the most effective known way to cut ACL injuries in female athletes (up to ~5× less with consistent, good-technique 6+ weeks).\n" +
                "• Manage load: the steep-spike and fatigue findings above mean not grinding spike reps when you're tired.\n" +
                "• If it pops or locks, or the knee swells fast or gives way, get it checked urgently (MRI).",
            color = VFColors.textPrimary,
            fontSize = 13.sp,
        )
        Text(
            "Sources: BJSM 2013 \"Prevention of ACL injuries: a new paradigm change?\"; AOSSM patient guide to ACL injuries. Consult a clinician for personalised advice.",
            color = VFColors.textTertiary,
            fontSize = 11.sp,
        )
    }
        // items() keys each card by its position, so reordering the list recomposes the cards at
        // the moved positions rather than moving them.
        items(INJURY_PREVENTION_PAPERS) { paper -> ResearchCard(paper) }
    }
}

/**
 * Draws one paper as a rounded panel, stacking title, source, finding, the why-it-matters line and
 * citation, then a tappable link that opens the paper's url.
 */
@Composable
private fun ResearchCard(paper: ResearchPaper) {
    // Read during composition so the click lambda below can capture it; a composition local cannot
    // be read inside the click callback itself.
    val uriHandler = LocalUriHandler.current
    // Modifier order matters: clip comes before background so the panel colour takes the rounded
    // shape, and padding comes after background so the 16dp inset sits inside the coloured area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(VFColors.panel)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(paper.title, color = VFColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(paper.source, color = VFColors.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        Text(paper.finding, color = VFColors.textPrimary, fontSize = 14.sp)
        // The emoji is prepended at display time, so whyItMatters stays plain text in the data.
        Text("💡 " + paper.whyItMatters, color = VFColors.textSecondary, fontSize = 14.sp)
        Text(paper.citation, color = VFColors.textSecondary, fontSize = 11.sp)
        // Only this label carries the clickable modifier; taps elsewhere on the card do nothing.
        Text(
            "Read the paper ↗",
            color = VFColors.primary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.clickable { uriHandler.openUri(paper.url) },
        )
    }
}
