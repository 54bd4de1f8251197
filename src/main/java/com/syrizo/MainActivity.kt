/*
 * An empty AppCompatActivity; ChangeLanguageTest expects a language change to restart the app on
 * it.
 */
package com.syrizo

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity()
