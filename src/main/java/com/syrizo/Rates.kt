/*
 * An empty AppCompatActivity that BidsTest expects the rate item to open.
 */
package com.syrizo

import androidx.appcompat.app.AppCompatActivity

class Rates : AppCompatActivity()
