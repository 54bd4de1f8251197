/*
 * A compile-time constant, so Kotlin inlines the bids address wherever it is used.
 */
package com.syrizo

object Config {
    // The bids server on this machine; stubs/BidsServer.java stands in for it here.
    const val BIDS_API = "http://localhost:8080/bids"
}
