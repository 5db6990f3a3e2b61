package com.talrovio.volleyform

import android.app.Application
import com.google.firebase.FirebaseApp

/**
 * App entry point. Initializes Firebase explicitly on startup.
 */
class VolleyFormApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity, so Firebase is ready for every screen.
        FirebaseApp.initializeApp(this)
    }
}
