/*
 * A bid as ten nullable strings; BidAdapter shows all of them but bid_id, one bid per row.
 */
package com.syrizo

class BidData {
    var bid_id: String? = null
    var game_name: String? = null
    var game_type: String? = null
    var session: String? = null
    var open_pana: String? = null
    var open_digit: String? = null
    var close_pana: String? = null
    var close_digit: String? = null
    var points: String? = null
    var date: String? = null
}
