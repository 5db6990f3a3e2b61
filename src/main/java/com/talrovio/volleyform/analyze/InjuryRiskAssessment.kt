/*
 * Pairs an overall risk level with optional shoulder, knee and ankle levels and a flag list.
 */
package com.talrovio.volleyform.analyze

data class InjuryRiskAssessment(
    val overallRisk: RiskLevel,
    val shoulderRisk: RiskLevel? = null,
    val kneeRisk: RiskLevel? = null,
    val ankleRisk: RiskLevel? = null,
    val flags: List<InjuryFlag>? = null
)
