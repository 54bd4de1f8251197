/*
 * Lets the user choose the app's language from a spinner of every language offered by the device's
 * locales, each shown by its own name. The chosen code is stored under "lang" in the "myApp"
 * preferences, and the app restarts from MainActivity in a fresh task so every screen picks up the
 * new locale. attachBaseContext reads the same preference before onCreate and wraps the context
 * through LocaleHelper, so this screen itself is drawn in the stored language. pref is first set
 * in attachBaseContext and set again in onCreate.
 */
package com.syrizo

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

class ChangeLanguage : AppCompatActivity() {

    private lateinit var langSpinner: Spinner
    private lateinit var pref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_language)

        langSpinner = findViewById(R.id.langSpinner)
        pref = getSharedPreferences("myApp", Context.MODE_PRIVATE)

        val languageList = getLanguage()
        val languageNames = languageList.map { it.first }

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, languageNames)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        langSpinner.adapter = adapter
        // The spinner opens on the stored language, so its first selection changes nothing.
        langSpinner.setSelection(languageList.map { it.second }.indexOf(pref.getString("lang", "en")))

        langSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The position indexes languageList directly because the adapter was built from
                // the same list in the same order.
                val langCode = languageList[position].second
                changeLanguage(langCode)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    fun changeLanguage(lang: String) {
        val currentLang = pref.getString("lang", "en")
        // Selecting the language already stored does nothing, which also ignores the spinner's
        // first selection callback.
        if (currentLang == lang) return

        val editor = pref.edit()
        editor.putString("lang", lang)
        // apply updates the in-memory preferences at once, so the restarted activities read the
        // new code.
        editor.apply()

        val intent = Intent(this, MainActivity::class.java)
        // Clearing the task drops every open screen, so none is left drawn in the old language.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    fun getLanguage(): List<Pair<String, String>> {
        val languages = mutableSetOf<String>()
        val languageList = mutableListOf<Pair<String, String>>()

        Locale.getAvailableLocales().forEach { locale ->
            val code = locale.language
            val name = locale.getDisplayLanguage(locale)
            // Locales with an empty language or display name, such as the root locale, are
            // skipped.
            if (code.isNotEmpty() && name.isNotEmpty() && code !in languages) {
                languages.add(code)
                languageList.add(name to code)
            }
        }

        // Names are sorted as plain strings, so entries in non-Latin scripts sort after those in
        // Latin script.
        return languageList.sortedBy { it.first }
    }

    override fun attachBaseContext(newBase: Context) {
        pref = newBase.getSharedPreferences("myApp", Context.MODE_PRIVATE)
        // Without a stored choice, the language falls back to "en".
        val lang = pref.getString("lang", "en") ?: "en"
        super.attachBaseContext(LocaleHelper.setLocale(newBase, lang))
    }
}
