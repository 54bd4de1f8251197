/*
 * An empty AppCompatActivity that BidsTest expects the wallet item to open.
 */
package com.syrizo

import androidx.appcompat.app.AppCompatActivity

class Wallet : AppCompatActivity()
