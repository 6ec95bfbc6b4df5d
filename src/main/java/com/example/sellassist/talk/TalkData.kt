package com.example.sellassist.talk

/**
 * A client's latest order as the statistics dialog shows it: the order, its shipment status, the
 * titles of its tasks, and its dispute, refund and complaint (each null when the shop has none).
 */
class TalkData(
    val order: OrderDetails,
    val shipmentStatus: String?,
    val tasks: List<String>,
    val dispute: OrderDetails?,
    val refund: OrderDetails?,
    val complaint: OrderDetails?,
) {
    data class OrderDetails(val id: String?, val date: String?, val status: String?)
}
