/*
 * An empty AppCompatActivity that BidsTest expects the home item to open.
 */
package com.syrizo

import androidx.appcompat.app.AppCompatActivity

class Home : AppCompatActivity()
