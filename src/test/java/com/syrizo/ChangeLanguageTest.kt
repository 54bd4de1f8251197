/*
 * Robolectric tests of the ChangeLanguage spinner, which is filled from getLanguage's
 * name-and-code pairs, and of what picking an entry does. The screen and the tests share the myApp
 * preferences, whose lang key starts empty in each test and is expected to read as English.
 * Opening on the current language must change nothing. Picking a new language must store it and
 * restart the app on MainActivity in that locale.
 */
package com.syrizo

import android.content.Intent
import android.os.Looper
import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChangeLanguageTest {
    private val pref = RuntimeEnvironment.getApplication().getSharedPreferences("myApp", 0)

    private fun open() = Robolectric.buildActivity(ChangeLanguage::class.java).setup().get()

    private fun ChangeLanguage.spinner() = findViewById<Spinner>(R.id.langSpinner)

    @Test
    fun spinnerListsEachLanguageOnceByItsOwnNameSorted() {
        val screen = open()
        val languages = screen.getLanguage()
        val adapter = screen.spinner().adapter
        assertEquals(languages.map { it.first }, (0 until adapter.count).map { adapter.getItem(it) })
        assertEquals(languages.sortedBy { it.first }, languages)
        assertEquals(languages.size, languages.map { it.second }.toSet().size)
        assertTrue("français" to "fr" in languages)
        assertFalse(languages.any { it.second.isEmpty() })
    }

    @Test
    fun openingOnTheStoredLanguageChangesNothing() {
        val screen = open()
        // Idling runs the spinner's first selection callback, so any store or restart caused just
        // by opening the screen would show up.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("English", screen.spinner().selectedItem)
        assertNull(pref.getString("lang", null))
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun choosingALanguageStoresItAndRestartsTheApp() {
        val screen = open()
        screen.spinner().setSelection(screen.getLanguage().indexOf("français" to "fr"))
        // Idling lets the pending layout and selection callback run before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("fr", pref.getString("lang", null))
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
        assertTrue(screen.isFinishing)
        // A freshly opened screen should pick up the stored code as its locale.
        assertEquals("fr", open().resources.configuration.locales[0].language)
    }
}
