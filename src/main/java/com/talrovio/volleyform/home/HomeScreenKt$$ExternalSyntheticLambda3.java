package com.talrovio.volleyform.home;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Passes the captured HomeScreen arguments on, together with the composer and its flags.
public final class HomeScreenKt$$ExternalSyntheticLambda3 implements Function2 {
    /**
     * Captured once at construction; every invoke passes these same values on.
     */
    public final String text;
    public final Function0 firstAction;
    public final Function0 secondAction;
    public final Function0 thirdAction;
    public final Function0 fourthAction;
    public final Function0 fifthAction;
    /**
     * changed and defaults are passed through unaltered alongside the captured arguments.
     */
    public final int changed;
    public final int defaults;

    public HomeScreenKt$$ExternalSyntheticLambda3(String text, Function0 firstAction, Function0 secondAction,
            Function0 thirdAction, Function0 fourthAction, Function0 fifthAction, int changed, int defaults) {
        this.text = text;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.thirdAction = thirdAction;
        this.fourthAction = fourthAction;
        this.fifthAction = fifthAction;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        return HomeScreenKt.$r8$lambda$uZKKxN5kbRMfqluJJ_VL9PPjX3s(text, firstAction, secondAction, thirdAction,
                fourthAction, fifthAction, changed, defaults, (Composer) composer, (Integer) flags);
    }
}
