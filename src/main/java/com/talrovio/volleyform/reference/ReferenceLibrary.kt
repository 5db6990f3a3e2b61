/*
 * Holds a fixed, in-memory catalog of volleyball reference material for five skills. For each
 * skill it has example athletes with their videos, and an ordered list of technique phases. SKILLS
 * pairs each lookup key with a display label, and callers pass the key to athletes or phases. Both
 * lookups use a when on the exact, case-sensitive key. Any other string, including a display label
 * such as "Setting", returns an empty list rather than failing. Nothing is cached or shared, so
 * calls can come in any order and each call builds new lists and objects.
 */
package com.talrovio.volleyform.reference

/**
 * Has no mutable fields, so a lookup's result depends only on its skill argument. The athlete
 * lists have three entries per skill, except hitting, which has four. The phase lists have three
 * entries for setting, hitting and serving, and four for blocking and passing. Phase numbers start
 * at 1 and follow list order.
 */
object ReferenceLibrary {

    /**
     * Ordered (key, label) pairs. The first value of each pair must match a branch in both
     * athletes and phases, and the second is only for display. A new pair without matching
     * branches in both when expressions gets empty lists from both lookups.
     */
    val SKILLS = listOf(
        "setting"  to "Setting",
        "hitting"  to "Hitting",
        "serving"  to "Serving",
        "blocking" to "Blocking",
        "passing"  to "Passing"
    )

    // -------------------------------------------------------------------------
    // Athletes — keyed by skill string
    // -------------------------------------------------------------------------

    fun athletes(skill: String): List<ReferenceAthlete> = when (skill) {

        "setting" -> listOf(
            ReferenceAthlete(
                name = "Simone Giannelli", nationality = "Italy",
                skill = "setting", specialty = "European Champion",
                description = "One of the best young setters in the world. Exceptional court vision and decision making under pressure. Led Italy to European Championship gold.",
                strengths = listOf("Court awareness", "Variable tempo", "Clutch performance", "Team leadership"),
                videos = listOf(
                    ReferenceVideo("Best Setter in World Championship 2025", "Giannelli's world-class setting technique", "s01G3EwAIvQ", 267),
                    ReferenceVideo("The Art of Simone Giannelli", "Most creative volleyball setter", "y36YZ9Po3jg", 185),
                    ReferenceVideo("300 IQ Volleyball Setter", "Smart plays and decision making", "GPC_LSa9EJU", 240)
                )
            ),
            ReferenceAthlete(
                name = "Micah Christenson", nationality = "USA",
                skill = "setting", specialty = "Olympic Setter",
                description = "Olympic silver medalist and one of America's best setters. Known for his athletic plays and quick tempo setting in the Italian Serie A.",
                strengths = listOf("Athletic quick sets", "Jump setting", "Back row attacks", "Defensive positioning"),
                videos = listOf(
                    ReferenceVideo("The Smartest Volleyball Setter", "Micah Christenson's intelligence on court", "TvdzQJw3Ntw", 312),
                    ReferenceVideo("The Art of Micah Christenson", "Most creative volleyball setter", "_LFInCJkCfE", 285),
                    ReferenceVideo("USA vs Brazil Paris Olympics", "Amazing performance at Paris Olympics", "IflzFnY_Pr8", 198)
                )
            ),
            ReferenceAthlete(
                name = "Luciano De Cecco", nationality = "Argentina",
                skill = "setting", specialty = "Veteran Excellence",
                description = "Multiple Olympic appearances with Argentina. Known for consistent technique under pressure and international-style setting.",
                strengths = listOf("Pressure composure", "International style", "Consistent mechanics", "Smart distribution"),
                videos = listOf(
                    ReferenceVideo("The Art of Luciano De Cecco", "Most creative volleyball setter", "cYO9qMiZrhs", 245),
                    ReferenceVideo("Best Setter at Tokyo Olympics 2020", "Argentina's master setter in action", "ZFXV4Z_OE0c", 312)
                )
            )
        )

        "hitting" -> listOf(
            ReferenceAthlete(
                name = "Wilfredo Le\u00f3n", nationality = "Poland",
                skill = "hitting", specialty = "Power Attacker",
                description = "One of the most powerful hitters in volleyball history. His approach and arm swing generate incredible power that's nearly impossible to defend.",
                strengths = listOf("Explosive approach", "Maximum contact height", "Cross-body arm swing", "Line shot variation"),
                videos = listOf(
                    ReferenceVideo("Top 20 Plays of His Career", "Poland's most powerful hitter", "Wj2FxbIGWH8", 425),
                    ReferenceVideo("20 Times Leon Shocked the World", "Incredible attacking power", "vwW6IaTTMEc", 380),
                    ReferenceVideo("Monster of the Vertical Jumps", "Best of Wilfredo Leon", "PWRvl89lRNM", 295)
                )
            ),
            ReferenceAthlete(
                name = "Earvin N'Gapeth", nationality = "France",
                skill = "hitting", specialty = "Creative Attacker",
                description = "Olympic champion known for creative shots and exceptional touch. Master of the tool and roll shot with incredible court awareness.",
                strengths = listOf("Shot variety", "Tool blocking", "Roll shots", "One-foot attacks"),
                videos = listOf(
                    ReferenceVideo("The God of Volleyball Creativity", "Most creative player in world volleyball", "gfJxFHUet7Y", 358),
                    ReferenceVideo("Monster 3rd Meter Spikes", "Top 10 back row attacks", "PBxbxgh_YmE", 245)
                )
            ),
            ReferenceAthlete(
                name = "Bartosz Kurek", nationality = "Poland",
                skill = "hitting", specialty = "World Champion",
                description = "2018 World Championship MVP. Known for powerful opposite hitting and clutch performances in big matches.",
                strengths = listOf("Back row attacks", "High contact point", "Powerful arm swing", "Pipe attacks"),
                videos = listOf(
                    ReferenceVideo("Top 35 Best Volleyball Actions", "World Championship MVP highlights", "iUYVm-s-3l4", 420),
                    ReferenceVideo("Don't Mess with Bartosz Kurek", "Aggressive attacking VNL 2022", "x9DvnNeeSfI", 295)
                )
            ),
            ReferenceAthlete(
                name = "Yūki Ishikawa", nationality = "Japan",
                skill = "hitting", specialty = "Technical Attacker",
                description = "One of Asia's best outside hitters playing in Italy's Serie A. Known for smart shot selection and consistent performance.",
                strengths = listOf("Shot placement", "Quick arm swing", "Defensive skills", "Serve receive"),
                videos = listOf(
                    ReferenceVideo("Top 20 Best Plays in His Career", "Japan's ace in world volleyball", "5VOvkx3G__I", 315),
                    ReferenceVideo("Best Outside Spiker VNL 2024", "Elite attacking highlights", "I2N3mMke9z0", 274)
                )
            )
        )

        "serving" -> listOf(
            ReferenceAthlete(
                name = "Ivan Zaytsev", nationality = "Italy",
                skill = "serving", specialty = "Cannon Server",
                description = "Famous for his thunderous jump serve that regularly exceeds 130 km/h. Olympic medalist with exceptional serving statistics.",
                strengths = listOf("Maximum power generation", "Aggressive toss", "Full body torque", "Zone targeting"),
                videos = listOf(
                    ReferenceVideo("134 km/h Serve - World Record?", "Most powerful serves in volleyball", "abIYO5qEGmo", 180),
                    ReferenceVideo("Top 20 Plays of His Career", "Complete career highlights", "kFlZ7u8i5LQ", 385)
                )
            ),
            ReferenceAthlete(
                name = "Matt Anderson", nationality = "USA",
                skill = "serving", specialty = "Jump Serve Specialist",
                description = "Known for one of the most powerful and consistent jump serves in the game. Complete player with elite serving ability.",
                strengths = listOf("Consistent toss", "High contact point", "Full body rotation", "Target accuracy"),
                videos = listOf(
                    ReferenceVideo("All Serves in Tokyo 2020", "Olympic serving technique", "j-SF4bAW5xU", 198),
                    ReferenceVideo("The Legend of American Volleyball", "Complete highlight reel", "pdnZYREkgcs", 320)
                )
            ),
            ReferenceAthlete(
                name = "Nimir Abdel-Aziz", nationality = "Netherlands",
                skill = "serving", specialty = "Ace Machine",
                description = "One of the most prolific servers in modern volleyball. His serves are nearly impossible to pass cleanly.",
                strengths = listOf("Jump serve mastery", "Toss consistency", "Contact point precision", "Strategic placement"),
                videos = listOf(
                    ReferenceVideo("10 Aces in One Match", "Powerful volleyball serves", "0PgsFkV6XSQ", 312),
                    ReferenceVideo("Fastest Serve 137 km/h", "New speed record", "3_HoInfAE5c", 185)
                )
            )
        )

        "blocking" -> listOf(
            ReferenceAthlete(
                name = "Dmitry Muserskiy", nationality = "Russia",
                skill = "blocking", specialty = "Wall at the Net",
                description = "At 2.18m (7'2\"), one of the tallest and most dominant blockers in volleyball history. Olympic gold medalist.",
                strengths = listOf("Penetration over net", "Read blocking", "Timing and footwork", "Sealing the net"),
                videos = listOf(
                    ReferenceVideo("Top 15 Best Blocks", "Best middle blocker in the world", "aFqDJ74bKeY", 315),
                    ReferenceVideo("Monster Blocks & 3rd Meter Attacks", "Muserskiy shows who's boss", "nw_iagsVSm4", 285)
                )
            ),
            ReferenceAthlete(
                name = "Srećko Lisinac", nationality = "Serbia",
                skill = "blocking", specialty = "Middle Blocker Elite",
                description = "World-class middle blocker known for exceptional timing and court awareness. Multiple Champions League winner.",
                strengths = listOf("Quick lateral movement", "Commit blocking", "Reading setters", "Soft blocking"),
                videos = listOf(
                    ReferenceVideo("King of the Volleyball Block", "Incredible jump and timing", "NWpZ1FPeoYk", 267),
                    ReferenceVideo("Serbia's Supreme Blocking Machine", "Best of 2015", "XbOMBwH4sx8", 245)
                )
            ),
            ReferenceAthlete(
                name = "Maxwell Holt", nationality = "USA",
                skill = "blocking", specialty = "American Wall",
                description = "Three-time Olympian and one of America's best middle blockers. Known for intelligent blocking and leadership.",
                strengths = listOf("Block positioning", "Hand penetration", "Bunch blocking", "Transition offense"),
                videos = listOf(
                    ReferenceVideo("Best Middle Blocker", "American volleyball excellence", "UFmfY6JgNsA", 224),
                    ReferenceVideo("Like A Boss Compilation", "Incredible blocks and attacks", "o-CNe06_ZKc", 195)
                )
            )
        )

        "passing" -> listOf(
            ReferenceAthlete(
                name = "Jenia Grebennikov", nationality = "France",
                skill = "passing", specialty = "Best Libero in the World",
                description = "Multiple-time best libero award winner. His platform and defensive positioning are textbook perfect.",
                strengths = listOf("Platform angle control", "Reading hitters", "Emergency saves", "Serve receive positioning"),
                videos = listOf(
                    ReferenceVideo("Fastest Player in the World", "Unbelievable speed and reflexes", "pOAxvRS-wPo", 342),
                    ReferenceVideo("Master of Defense", "How to read and react like a pro", "qE7nOuHoO6k", 256),
                    ReferenceVideo("Libero Lord - Epic Ball Saves", "Incredible defensive plays", "qHIPuIskB8A", 285)
                )
            ),
            ReferenceAthlete(
                name = "Erik Shoji", nationality = "USA",
                skill = "passing", specialty = "Elite Defender",
                description = "Olympic medalist and one of the best liberos in American volleyball history. Exceptional at reading the game.",
                strengths = listOf("Pursuit defense", "Platform stability", "Communication", "Coverage positioning"),
                videos = listOf(
                    ReferenceVideo("The Flash Libero", "Unbelievable speed", "-e_47dW6CsY", 198),
                    ReferenceVideo("Incredible Digs/Saves VNL 2022", "Very fast libero highlights", "Wn5XNFwZ95w", 265)
                )
            ),
            ReferenceAthlete(
                name = "Paweł Zatorski", nationality = "Poland",
                skill = "passing", specialty = "Polish Wall",
                description = "Key player in Poland's world championship victories. Known for incredible reflexes and defensive range.",
                strengths = listOf("Quick reactions", "Diving technique", "Pancake saves", "Serve receive accuracy"),
                videos = listOf(
                    ReferenceVideo("MVP & Best Libero VNL 2023", "Poland's defensive anchor", "fOKc8kzl08c", 278),
                    ReferenceVideo("Amazing Pass & Defense Skills", "Technical breakdown", "E-EvJOG4-qc", 195)
                )
            )
        )

        else -> emptyList()
    }

    // -------------------------------------------------------------------------
    // Technique phases — keyed by skill string
    // -------------------------------------------------------------------------

    fun phases(skill: String): List<TechniquePhase> = when (skill) {

        "setting" -> listOf(
            TechniquePhase(1, "Preparation", "Position yourself under the ball with proper stance", listOf(
                "Feet shoulder-width apart, right foot slightly forward",
                "Knees bent, weight on balls of feet",
                "Hands up early in triangle shape above forehead"
            )),
            TechniquePhase(2, "Contact", "The moment of ball contact with proper hand position", listOf(
                "Contact ball with all 10 fingers",
                "Thumbs and forefingers form triangle shape",
                "Elbows out at 45-degree angle",
                "Ball contacts pads of fingers, not palms"
            )),
            TechniquePhase(3, "Follow Through", "Extension and direction of the set", listOf(
                "Extend arms fully toward target",
                "Push through legs for power",
                "Finish with hands pointing at target",
                "Hold follow-through position briefly"
            ))
        )

        "hitting" -> listOf(
            TechniquePhase(1, "Approach", "The footwork pattern leading to the jump", listOf(
                "4-step approach: left-right-left-right (right-handers)",
                "Start slow, accelerate into last two steps",
                "Penultimate step is longest and lowest",
                "Arms swing back during approach"
            )),
            TechniquePhase(2, "Jump & Load", "Converting forward momentum to vertical", listOf(
                "Plant both feet, toes pointing slightly inward",
                "Arms swing up explosively",
                "Bow position: arm back, chest open",
                "Eyes on the ball"
            )),
            TechniquePhase(3, "Contact & Follow Through", "Hitting the ball at maximum height", listOf(
                "Contact at highest point of reach",
                "Elbow high, snap wrist over ball",
                "Follow through across body",
                "Land on both feet, absorb with knees"
            ))
        )

        "serving" -> listOf(
            TechniquePhase(1, "Setup & Toss", "Consistent pre-serve routine and ball toss", listOf(
                "Feet staggered, weight on back foot",
                "Hold ball in non-dominant hand at waist height",
                "Toss should be consistent height and location",
                "Toss slightly in front and to hitting side"
            )),
            TechniquePhase(2, "Approach & Jump", "Building momentum for power serve", listOf(
                "3-4 step approach with acceleration",
                "Arms swing back then explosively up",
                "Jump with both feet for stability",
                "Core rotation begins during jump"
            )),
            TechniquePhase(3, "Contact & Follow Through", "Making contact at maximum height", listOf(
                "Contact ball at highest reach point",
                "Strike with heel of palm, then snap wrist",
                "Full arm extension through ball",
                "Land balanced, ready to transition"
            ))
        )

        "blocking" -> listOf(
            TechniquePhase(1, "Ready Position", "Preparing to react at the net", listOf(
                "Hands at shoulder height, elbows bent",
                "Feet shoulder-width, knees slightly bent",
                "Eyes on setter to read the play",
                "Stay light on feet, ready to move"
            )),
            TechniquePhase(2, "Movement & Timing", "Getting to the ball and timing the jump", listOf(
                "Shuffle or crossover step to position",
                "Square shoulders to net before jumping",
                "Jump after the hitter, not with them",
                "Use arms to help with vertical lift"
            )),
            TechniquePhase(3, "Hand Penetration", "Pressing hands over the net", listOf(
                "Penetrate hands over and across net",
                "Fingers spread wide, thumbs up",
                "Press toward the ball's path",
                "Keep shoulders strong, don't collapse"
            )),
            TechniquePhase(4, "Landing & Transition", "Safe landing and quick transition", listOf(
                "Land on both feet, absorb with knees",
                "Pull hands back to avoid net touch",
                "Immediately look for ball location",
                "Transition to offense or defense"
            ))
        )

        "passing" -> listOf(
            TechniquePhase(1, "Ready Position", "Athletic stance for serve receive", listOf(
                "Feet wider than shoulder-width",
                "Knees bent, weight forward on toes",
                "Arms relaxed, hands together loosely",
                "Eyes tracking the server"
            )),
            TechniquePhase(2, "Movement to Ball", "Efficient footwork to get in position", listOf(
                "Move feet first, then form platform",
                "Beat the ball to the spot",
                "Keep body behind the ball",
                "Square shoulders to target"
            )),
            TechniquePhase(3, "Platform Contact", "Creating and angling the platform", listOf(
                "Arms straight, wrists together",
                "Contact on forearms, not wrists",
                "Angle platform toward target",
                "Absorb or push based on serve speed"
            )),
            TechniquePhase(4, "Follow Through", "Directing the ball to target", listOf(
                "Minimal arm swing, use legs",
                "Platform finishes pointing at target",
                "Transfer weight toward target",
                "Call the ball, communicate"
            ))
        )

        else -> emptyList()
    }
}
