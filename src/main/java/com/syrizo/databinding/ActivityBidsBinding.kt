/*
 * Inflates activity_bids once and keeps its root view and its bottom bar, found by id.
 */
package com.syrizo.databinding

import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syrizo.R

// What view binding would make from res/layout/activity_bids.xml, with only the members in use.
class ActivityBidsBinding private constructor(val root: View, val bottom: BottomNavigationView) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityBidsBinding {
            // With a null parent, the root comes back unattached, and its own layout_ attributes
            // are ignored.
            val root = inflater.inflate(R.layout.activity_bids, null, false)
            return ActivityBidsBinding(root, root.findViewById(R.id.bottom))
        }
    }
}
