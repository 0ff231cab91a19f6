package com.ixvovio.model

/** One deposit of the history, as the backend lists it. */
data class AddpointHistoryDataholder(
    val amount: String,
    val txnId: String,
    val paymentMethod: String,
    val insertDate: String,
    val fundStatus: String,
    val depositType: String,
    val rejectRemark: String
)
