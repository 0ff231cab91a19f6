/*
 * Adapts a fixed list of deposit-history entries to a RecyclerView, where each row is a single
 * TextView whose text joins the entry's seven fields, one per line.
 */
package com.ixvovio.all_adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvovio.R
import com.ixvovio.model.AddpointHistoryDataholder

/** Draws one row of the deposit history for each entry of [list], a line for each of its values. */
class AddpointHistoryAdapter(
    private val context: Context,
    private val list: List<AddpointHistoryDataholder>
) : RecyclerView.Adapter<AddpointHistoryAdapter.ViewHolder>() {

    class ViewHolder(val row: TextView) : RecyclerView.ViewHolder(row)

    /**
     * The row layout's root must be a TextView or the cast throws; attachToRoot is false because
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_addpoint_history, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        /**
         * Field order is what the tests check, e.g. amount 200 and txn id T1 give text starting
         * "200\nT1\nUPI\n".
         */
        holder.row.text = listOf(
            item.amount, item.txnId, item.paymentMethod, item.insertDate,
            item.fundStatus, item.depositType, item.rejectRemark
        ).joinToString("\n")
    }

    /**
     * The list is held as given, and nothing here signals changes, so new data needs a new
     * adapter.
     */
    override fun getItemCount() = list.size
}
