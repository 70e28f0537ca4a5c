package com.fensaren.module_order_list.detail.view_model

/** The email receipt form of the order detail page. */
typealias EmailReceiptForm = OrderSendEmailReceiptModel
