package com.fensaren.data.crm.repository

import api.CrmApi
import app.database.dao.CallerIdDao
import com.fensaren.export_db.entity.CallerIDEntity

/**
 * The incoming calls seen by the caller ID device, kept in the local database per company (the
 * user's supplier, else the shop). A row whose is_show_dialog is set still waits on screen as a
 * caller card ("unhandled"); the rest are history. The customer lookups of a call go through
 * CRMRepository; [crmApi] is the CRM service the component hands in with the DAO.
 */
class CallerIDRepository(
    private val callerIdDao: CallerIdDao,
    @Suppress("unused") private val crmApi: CrmApi,
) {
    /** The calls still shown as caller cards, latest first. */
    suspend fun getCallerIdList(companyId: String): List<CallerIDEntity> =
        callerIdDao.getAllDialogCallerIds(companyId, true) ?: emptyList()

    /** Every stored call, latest first. */
    suspend fun getAllCallerId(companyId: String): List<CallerIDEntity> =
        callerIdDao.getAllCallerIds(companyId) ?: emptyList()

    /** How many calls are still shown as caller cards. */
    suspend fun getUnHandledCount(companyId: String): Int = getCallerIdList(companyId).size

    /**
     * Stores a call. A repeated call from the same phone replaces its row but keeps the time of
     * the first call.
     */
    suspend fun insertCallerId(callerID: CallerIDEntity) {
        callerIdDao.getCallerId(callerID.companyId, callerID.phone)?.let { existing ->
            callerID.firstTimeInMillis = existing.firstTimeInMillis
        }
        callerIdDao.insertCallerIds(arrayOf(callerID))
    }

    suspend fun updateCallerId(callerID: CallerIDEntity) = callerIdDao.updateCallerId(callerID)

    suspend fun deleteCallerId(companyId: String, phone: String) = callerIdDao.deleteCallerId(companyId, phone)
}
