/*
 * Lists the premium-gated features, each pairing a short title with a one-line blurb for display;
 * the enum holds only these constant strings.
 */
package com.talrovio.volleyform.premium

/** The capabilities gated behind premium. */
enum class PremiumFeature(val title: String, val blurb: String) {
    Research("Grow Your Knowledge", "Cited sports-science research, in plain language."),
    ReferenceLibrary("Learn from the Pros", "World-class reference videos across all 5 skills."),
    AdvancedAnalysis("Advanced Analysis", "The full injury-risk breakdown on every rep."),
    UnlimitedAnalyses("Unlimited Analyses", "Analyze as many reps as you want.")
}
