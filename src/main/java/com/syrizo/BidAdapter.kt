/*
 * Turns a fixed list of bids into item_bid rows for a RecyclerView, one row per bid in list order.
 * Each ViewHolder finds its seven text views once, when onCreateViewHolder inflates a row.
 * onBindViewHolder runs again whenever a row is reused, so it only copies one bid's fields into
 * those views.
 */
package com.syrizo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class BidAdapter(private val list: List<BidData>) : RecyclerView.Adapter<BidAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvGameName: TextView = view.findViewById(R.id.tvGameName)
        val tvGameType: TextView = view.findViewById(R.id.tvGameType)
        val tvSession: TextView = view.findViewById(R.id.tvSession)
        val tvOpen: TextView = view.findViewById(R.id.tvOpen)
        val tvClose: TextView = view.findViewById(R.id.tvClose)
        val tvPoints: TextView = view.findViewById(R.id.tvPoints)
        val tvDate: TextView = view.findViewById(R.id.tvDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bid, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bid = list[position]
        holder.tvGameName.text = bid.game_name
        holder.tvGameType.text = bid.game_type
        holder.tvSession.text = bid.session
        // Pana and digit are joined with a dash, so open_pana "-" and open_digit "4" give "--4"; a
        // null field prints as "null" here.
        holder.tvOpen.text = "${bid.open_pana}-${bid.open_digit}"
        holder.tvClose.text = "${bid.close_pana}-${bid.close_digit}"
        holder.tvPoints.text = bid.points
        holder.tvDate.text = bid.date
    }

    override fun getItemCount(): Int = list.size
}
