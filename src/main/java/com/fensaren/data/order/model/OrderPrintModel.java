/*
 * Holds the identifiers of one order print job (order, sub-order, table, operator, source and two
 * extend ids) as strings. Each is read and written through a plain getter and setter pair, with no
 * checks and no defaults.
 */
package com.fensaren.data.order.model;

/**
 * What an order print job is about: the order (or sub-order) and who printed it. Handed to the
 * print dispatch as a plain bean, so both property and setter calls work.
 */
public class OrderPrintModel {
    /**
     * Every field starts null until its setter runs, so readers must treat each id as possibly
     * absent. Setters store whatever string they receive, including null or empty.
     */
    private String orderId;
    private String orderType;
    private String subType;
    private String operatorId;
    private String orderSource;
    private String tableId;
    /**
     * Nothing in the class ties subOrderId to orderId or tableId; callers set each one separately.
     */
    private String subOrderId;
    /**
     * labelExtendId and extendId are independent fields, and neither one falls back to the other.
     */
    private String labelExtendId;
    private String extendId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getSubOrderId() {
        return subOrderId;
    }

    public void setSubOrderId(String subOrderId) {
        this.subOrderId = subOrderId;
    }

    public String getLabelExtendId() {
        return labelExtendId;
    }

    public void setLabelExtendId(String labelExtendId) {
        this.labelExtendId = labelExtendId;
    }

    public String getExtendId() {
        return extendId;
    }

    public void setExtendId(String extendId) {
        this.extendId = extendId;
    }
}
