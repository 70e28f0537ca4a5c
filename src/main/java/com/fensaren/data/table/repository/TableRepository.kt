/*
 * Wraps the table service: each suspend method builds a request map, records the caller's stack
 * with LogUtils, runs the call on Dispatchers.IO and turns the returned code and data into a
 * Kotlin Result. A code of 0 with usable data gives success, a few specific codes map to their own
 * exception types, and the rest become CommonApiException, some with the server's message. Private
 * TableApi extensions pass these calls, stack first, to per-call handler functions that also
 * receive the repository itself. Layout lists can be run through normalizeShapeConfigs, which
 * rewrites shape coordinates in place. The cached non-table list is the class's only mutable
 * state.
 */
package com.fensaren.data.table.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.printer.exception.CloudPrintNotBind
import com.fensaren.data.printer.exception.CloudPrintOffline
import com.fensaren.data.table.data_source.TableGroupListPagingSource
import com.fensaren.data.table.exception.GeneratedCodeLimitException
import com.fensaren.data.table.model.ChangeTableResultModel
import com.fensaren.data.table.model.DishRefundResultModel
import com.fensaren.data.table.model.EmptyTableListModel
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.data.table.model.NonTableListItemModel
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.model.TableGroupStatusModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.model.TableListModel
import com.fensaren.data.table.model.TableStatusModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import api.TableApi
import app.log.LogUtils
import app.util.LanguageUtil
import com.fensaren.module_data.R

/**
 * Every network method here is suspend and switches to Dispatchers.IO itself, so callers do not
 * need to change dispatcher first.
 */
class TableRepository(private val tableApi: TableApi) {
    suspend fun clearTemporaryCode(shopId: String, tableId: String): Result<Unit?> {
        val params = mapOf("shop_id" to shopId, "table_id" to tableId)
        // The stack is built before withContext, so it is taken on the calling thread rather than
        // on the IO worker.
        val callStack = LogUtils.buildCallStack()

        // The service call runs on Dispatchers.IO, and the function resumes on the caller's
        // dispatcher to build the Result.
        val dto = withContext(Dispatchers.IO) {
            tableApi.clearTemporaryCode(callStack, params)
        }
        // Only the code is checked, so a clear succeeds with null even when the service sends no
        // data.
        return if (dto.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException(message = dto.msg))
        }
    }

    suspend fun changeOrderTable(
        shopId: String,
        orderId: String,
        targetTableId: String
    ): Result<ChangeTableResultModel> {
        val params = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "target_table_id" to targetTableId
        )
        val callStack = LogUtils.buildCallStack()

        val dto = withContext(Dispatchers.IO) {
            tableApi.changeOrderTable(callStack, params)
        }
        val result = dto.data
        // Success needs both code 0 and a payload, so a code of 0 with null data still fails.
        // Unlike most methods here, this failure carries no server message.
        return if (dto.code == 0 && result != null) {
            Result.success(result)
        } else {
            Result.failure(CommonApiException())
        }
    }


    suspend fun queryTableCode(tableId: String): Result<TableCodeModel> {
        val params = mutableMapOf("table_id" to tableId)
        val callStack = LogUtils.buildCallStack()

        val dto = withContext(Dispatchers.IO) {
            tableApi.queryTableCode(callStack, params)
        }
        val result = dto.data
        return if (dto.code == 0 && result != null) {
            Result.success(result)
        } else {
            Result.failure(CommonApiException(message = dto.msg))
        }
    }

    suspend fun closeTable(shopId: String, tableId: String): Result<Unit?> {
        val params = mapOf("shop_id" to shopId, "table_id" to tableId)
        val callStack = LogUtils.buildCallStack()

        val dto = withContext(Dispatchers.IO) {
            tableApi.closeTable(callStack, params)
        }
        return if (dto.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException(message = dto.msg))
        }
    }

    suspend fun queryAllEmptyTableList(shopId: String): Result<EmptyTableListModel> {
        val params = mutableMapOf("shop_id" to shopId)
        val callStack = LogUtils.buildCallStack()

        val dto = withContext(Dispatchers.IO) {
            tableApi.queryAllEmptyTableList(callStack, params)
        }
        val result = dto.data
        return if (dto.code == 0 && result != null) {
            Result.success(result)
        } else {
            Result.failure(CommonApiException(message = dto.msg))
        }
    }


    suspend fun generateTableCode(
        shopId: String,
        codeType: String,
        generateNum: Int,
        tableId: String
    ): Result<GenerateTableCodeModel> {
        // generate_num is an Int, which is why the map's values are typed Any rather than String.
        val params = mutableMapOf(
            "shop_id" to shopId,
            "code_type" to codeType,
            "generate_num" to generateNum,
            "table_id" to tableId
        )
        val callStack = LogUtils.buildCallStack()

        val dto = withContext(Dispatchers.IO) {
            tableApi.generateTableCode(callStack, params)
        }
        val result = dto.data
        // Order matters: the success branch is tested first, so 12303 is checked only when success
        // fails. A code of 0 with null data is not 12303 and falls to the generic exception with
        // dto.msg.
        return if (dto.code == 0 && result != null) {
            Result.success(result)
        } else if (dto.code == 12303) {
            // 12303 becomes GeneratedCodeLimitException, so callers can tell the limit case apart
            // by type instead of reading the message.
            Result.failure(GeneratedCodeLimitException())
        } else {
            Result.failure(CommonApiException(message = dto.msg))
        }
    }

    suspend fun cloudPrintTemporaryCode(
        shopId: String,
        code: String
    ): Result<Boolean> {
        // The language comes from LanguageUtil at call time, not from a parameter.
        val params = mapOf("shop_id" to shopId, "code" to code, "language" to LanguageUtil.getLanguageCode())
        val callStack = LogUtils.buildCallStack()
        val dto = withContext(Dispatchers.IO) {
            tableApi.cloudPrintTemporaryCode(callStack, params)
        }
        // Success does not depend on dto.data. 27005 maps to CloudPrintNotBind and 15006 to
        // CloudPrintOffline. Any other non-zero code becomes a CommonApiException without the
        // server's message.
        return when (dto.code) {
            0 -> {
                Result.success(true)
            }

            27005 -> {
                Result.failure(CloudPrintNotBind())
            }

            15006 -> {
                Result.failure(CloudPrintOffline())
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun returnDishes(
        shopId: String,
        subOrderId: String,
        dishId: String,
        num: Int,
        otherReason: String,
        reason: String,
        pinCode: String
    ): Result<DishRefundResultModel?> {
        val params = mapOf(
            "shop_id" to shopId,
            "sub_order_id" to subOrderId,
            "dish_id" to dishId,
            "num" to num,
            "return_dish_other_reason" to otherReason,
            "return_dish_reason" to reason,
            "pin_code" to pinCode
        )
        val callStack = LogUtils.buildCallStack()
        val dto = withContext(Dispatchers.IO) {
            tableApi.returnDishes(callStack, params)
        }
        // Code 0 succeeds even when dto.data is null, which is why the result type is nullable.
        return when (dto.code) {
            0 -> {
                Result.success(dto.data)
            }

            29002 -> {
                // For 29002 the server text is replaced by the local string
                // R.string.prmission_insufficient_tips, read through StringUtils.
                Result.failure(CommonApiException(message = StringUtils.getString(R.string.prmission_insufficient_tips)))
            }

            else -> {
                Result.failure(CommonApiException(message = dto.msg))
            }
        }
    }

    suspend fun queryTemporaryCodePrintContent(
        code: String,
        language: String,
        shop_id: String
    ): Result<Map<String, Any>> {
        // The language is a parameter here, unlike in cloudPrintTemporaryCode, which reads it from
        // LanguageUtil.
        val params =
            mutableMapOf("code" to code, "language" to language, "shop_id" to shop_id)
        val callStack = LogUtils.buildCallStack()
        val dto = withContext(Dispatchers.IO) {
            tableApi.queryTemporaryCodePrintContent(callStack, params)
        }

        return if (dto.code == 0 && dto.data != null) {
            // Only the nested variable_table entry is returned. If it is missing or not a map, the
            // call still succeeds with an empty map. For data {"variable_table": {"no": "A1"}} the
            // result is {"no": "A1"}.
            val result = mutableMapOf<String, Any>()
            val tableData = dto.data?.get("variable_table")
            if (tableData != null && tableData is Map<*, *>) {
                // The cast is unchecked: keys and values are taken as String and Any without
                // inspecting them.
                result.putAll(tableData as Map<String, Any>)
            }
            Result.success(result)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getLayoutNonTableItemList(shopId: String): Result<List<NonTableListItemModel>> {
        val params = mapOf("shop_id" to shopId)
        val callStack = LogUtils.buildCallStack()
        val dto = withContext(Dispatchers.IO) {
            tableApi.getLayoutNonTableItemList(callStack, params)
        }
        // The list is unwrapped from dto.data.items. An empty list is still a success; only a null
        // one fails.
        val list = dto.data?.items
        return if (dto.code == 0 && list != null) {
            Result.success(list)
        } else {
            // This failure has no message, even when the service sent one.
            Result.failure(CommonApiException())
        }
    }

    /**
     * 获取桌台分组筛选列表
     * @param shopId 商户ID
     * @return 分组列表的Result
     */
    suspend fun getTableFilterGroupList(shopId: String): Result<List<TableFilterGroupListItemModel>> {
        val callStack = LogUtils.buildCallStack()
        val dto = withContext(Dispatchers.IO) {
            // This call takes shopId directly rather than a parameter map.
            tableApi.getTableFilterGroupList(callStack, shopId)
        }
        val list = dto.data?.items
        return if (dto.code == 0 && list != null) {
            Result.success(list)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 创建分页Flow，封装Pager配置
     * @param queryParams 查询参数
     * @param groupList 分组列表
     * @param keyword 搜索关键词
     * @param defaultGroupId 默认分组ID
     * @return 分页Flow
     */
    fun createTableListPagingFlow(
        queryParams: Map<String, Any>,
        groupList: List<TableFilterGroupListItemModel>,
        keyword: String? = null,
        defaultGroupId: String? = null,
        customSlot: String? = null
    ): Flow<PagingData<TableListItemModel>> {
        // A new Pager is built on each call, with 50 items per page. Its factory creates a fresh
        // TableGroupListPagingSource each time paging needs one, each with the same groups, query,
        // keyword and ids, and with this repository passed in.
        return Pager(
            config = PagingConfig(pageSize = 50),
            pagingSourceFactory = {
                TableGroupListPagingSource(
                    tableApi,
                    groupList,
                    queryParams,
                    keyword,
                    defaultGroupId,
                    customSlot,
                    this@TableRepository
                )
            }
        ).flow
    }

    suspend fun getTableGroupStatusList(shopId: String): Result<List<TableGroupStatusModel>> {
        val callStack = LogUtils.buildCallStack()
        val dto = withContext(Dispatchers.IO) {
            tableApi.getTableGroupStatusList(callStack, shopId)
        }
        val list = dto.data?.items
        return if (dto.code == 0 && list != null) {
            Result.success(list)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 查询桌台列表
     * @param shopId 商户ID
     * @param status
     * @param needTableOrderAmount 是否需要桌台累计订单金额
     * @param pageNum 页码
     * @param pageSize 每页数量
     * @return 桌台列表
     */
    suspend fun getTableListNoPaging(
        shopId: String,
        status: String? = null,
        groupId: String? = null,
        keyword: String = "",
        tableids: List<String>? = null,
        needTableOrderAmount: Boolean = true,
        pageNum: Int = 1,
        pageSize: Int = 200
    ): Result<TableListModel> {

        // Only these four base fields are always sent. The filters below are added only when they
        // hold something.
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "need_table_order_amount" to needTableOrderAmount,
            "page_size" to pageSize,
            "page_num" to pageNum,
        )
        // Worked case: keyword "A1", groupId "g1", tableids null and status null give the four
        // base fields plus table_num = "A1" and group_ids = ["g1"].
        if (keyword.isNotBlank()) {
            params["table_num"] = keyword
        }
        // A single group or status value is wrapped in a one-element list, so the request field is
        // always a list. Blank strings and null are both skipped.
        if (groupId?.isNotBlank() == true) {
            params["group_ids"] = listOf(groupId)
        }
        if (tableids?.isNotEmpty() == true) {
            params["table_ids"] = tableids
        }
        if (status?.isNotBlank() == true) {
            params["status"] = listOf(status)
        }
        val callStack = LogUtils.buildCallStack()
        val dto = withContext(Dispatchers.IO) {
            tableApi.getTableListNoPaging(callStack, params)
        }
        return if (dto.code == 0 && dto.data != null) {
            // dto.data was checked non-null on the line above.
            Result.success(dto.data!!)
        } else {
            Result.failure(CommonApiException(message = dto.msg))
        }
    }

    // 查询桌台各状态数量
    suspend fun queryTableStatusCount(shopId: String): Result<List<TableStatusModel>> {
        val callStack = LogUtils.buildCallStack()
        val dto = withContext(Dispatchers.IO) {
            tableApi.queryTableStatusCount(callStack, mapOf("shop_id" to shopId))
        }
        // Code 0 with null items drops to the shared failure below, which then carries whatever
        // msg the service sent.
        if (dto.code == 0) {
            val items = dto.data?.items
            if (items != null) {
                return Result.success(items)
            }
        }
        return Result.failure(CommonApiException(message = dto.msg))
    }


    /**
     * Mutates the given models in place and returns nothing. Either list may be null and is then
     * skipped.
     */
    fun normalizeShapeConfigs(
        tableItems: List<TableListItemModel>? = null,
        nonTableItems: List<NonTableListItemModel>? = null
    ) {
        // 处理TableListItemModel
        tableItems?.forEach { item ->
            val canvas = item.canvas
            // Items without a canvas are left as they are. For the rest, rect shapes have
            // rect_config rewritten, ellipse shapes have ellipse_config rewritten, and any other
            // shape_type is untouched.
            if (canvas != null) {
                when (item.shape_type) {
                    "rect" -> {
                        item.rect_config?.apply {
                            // Each field is multiplied by 1f and converted back with toInt, which
                            // truncates toward zero. For example, x = 120 becomes 120f and then
                            // 120.
                            x = (this.x * 1f).toInt(); y = (this.y * 1f).toInt(); width =
                            (this.width * 1f).toInt(); height = (this.height * 1f).toInt()
                        }
                    }

                    "ellipse" -> {
                        item.ellipse_config?.apply {
                            x =
                                (this.x * 1f).toInt(); y =
                            (this.y * 1f).toInt(); radius_x =
                            (this.radius_x * 1f).toInt(); radius_y =
                            (this.radius_y * 1f).toInt()
                        }
                    }
                }
            }
        }
        // 处理NonTableListItemModel
        nonTableItems?.forEach { item ->
            val canvas = item.canvas
            // Non-table items handle only rect, so an ellipse here is left unchanged.
            if (canvas != null) {
                when (item.shape_type) {
                    "rect" -> {
                        item.rect_config?.apply {
                            x = (this.x * 1f).toInt(); y = (this.y * 1f).toInt(); width =
                            (this.width * 1f).toInt(); height = (this.height * 1f).toInt()
                        }
                    }
                }
            }
        }
    }
    // ---- Joined up: the per-call error handlers, and the callers' other names ----

    /** The service under the name the per-call handlers use. */
    val api: TableApi get() = tableApi

    // The calls above pass the caller's stack first: they go through the per-call error handlers,
    // which log and turn failures into an error BaseModel.

    private suspend fun TableApi.clearTemporaryCode(stackTrace: String, params: Map<String, Any?>) =
        this@TableRepository.clearTemporaryCodeErrorHandler(stackTrace, params)

    /**
     * Each extension takes the stack first and hands the call, with this repository, to its
     * handler. The handlers take their arguments in different orders: queryTableCode and
     * queryTableStatusCount receive the stack last.
     */
    private suspend fun TableApi.changeOrderTable(stackTrace: String, params: Map<String, Any>) =
        changeOrderTableRequest(stackTrace, this@TableRepository, params)

    private suspend fun TableApi.queryTableCode(stackTrace: String, params: Map<String, Any>) =
        com.fensaren.data.table.repository.queryTableCode(this@TableRepository, params, stackTrace)

    private suspend fun TableApi.closeTable(stackTrace: String, params: Map<String, Any?>) =
        this@TableRepository.closeTableErrorHandler(stackTrace, params)

    private suspend fun TableApi.queryAllEmptyTableList(stackTrace: String, params: Map<String, Any>) =
        queryAllEmptyTableListRequest(stackTrace, this@TableRepository, params)

    private suspend fun TableApi.generateTableCode(stackTrace: String, params: Map<String, Any>) =
        this@TableRepository.generateTableCodeErrorHandler(stackTrace, params)

    private suspend fun TableApi.cloudPrintTemporaryCode(stackTrace: String, params: Map<String, Any>) =
        this@TableRepository.cloudPrintTemporaryCodeErrorHandler(stackTrace, params)

    /**
     * The map is unpacked back into typed arguments. A missing string entry becomes the text
     * "null" through toString, and num must be an Int or the cast throws ClassCastException.
     */
    private suspend fun TableApi.returnDishes(stackTrace: String, params: Map<String, Any>) =
        this@TableRepository.returnDishesHandled(
            stackTrace,
            params["shop_id"].toString(),
            params["sub_order_id"].toString(),
            params["dish_id"].toString(),
            params["num"] as Int,
            params["return_dish_other_reason"].toString(),
            params["return_dish_reason"].toString(),
            params["pin_code"].toString()
        )

    private suspend fun TableApi.queryTemporaryCodePrintContent(stackTrace: String, params: Map<String, Any>) =
        this@TableRepository.queryTemporaryCodePrintContentHandled(stackTrace, params)

    private suspend fun TableApi.getLayoutNonTableItemList(stackTrace: String, params: Map<String, Any?>) =
        this@TableRepository.layoutNonTableItemListErrorHandler(stackTrace, params)

    private suspend fun TableApi.getTableFilterGroupList(stackTrace: String, shopId: String) =
        this@TableRepository.tableFilterGroupListErrorHandler(stackTrace, shopId)

    private suspend fun TableApi.getTableGroupStatusList(stackTrace: String, shopId: String) =
        getTableGroupStatusListWithErrorHandling(stackTrace, this@TableRepository, shopId)

    private suspend fun TableApi.getTableListNoPaging(stackTrace: String, params: Map<String, Any>) =
        getTableListNoPagingWithErrorHandling(stackTrace, this@TableRepository, params)

    /**
     * A missing shop_id is passed on as an empty string.
     */
    private suspend fun TableApi.queryTableStatusCount(stackTrace: String, params: Map<String, String>) =
        com.fensaren.data.table.repository.queryTableStatusCount(this@TableRepository, params["shop_id"] ?: "", stackTrace)

    /** The floor-plan items other than tables, as last loaded. */
    var cachedNonTableList: List<NonTableListItemModel> = emptyList()
        /**
         * Only cacheNonTableList can replace the list.
         */
        private set

    fun cacheNonTableList(list: List<NonTableListItemModel>) {
        // The list is copied into a new ArrayList, so later changes to the caller's list do not
        // reach the cache. The item objects themselves are shared.
        cachedNonTableList = ArrayList(list)
    }

    /**
     * Normalization runs only on success and changes the returned items in place. The result is
     * not written to cachedNonTableList.
     */
    suspend fun getNonTableList(shopId: String): Result<List<NonTableListItemModel>> =
        getLayoutNonTableItemList(shopId).onSuccess { normalizeShapeConfigs(nonTableItems = it) }

    /**
     * The paged table list. [tableId] (the current table) is left out of the list, [groupId] is the
     * group the list starts at; [tableGroupOrderId] is the order the list is shown for.
     */
    fun getTableListPagingFlow(
        queryParams: Map<String, Any>,
        groupList: List<TableFilterGroupListItemModel>,
        tableId: String? = null,
        tableGroupOrderId: String? = null,
        groupId: String? = null
    ): Flow<PagingData<TableListItemModel>> =
        createTableListPagingFlow(queryParams, groupList, tableId, tableGroupOrderId, groupId)

    /**
     * Only tableids is passed, so the other getTableListNoPaging defaults apply: page 1, 200 per
     * page and order amounts requested. Items are normalized on success.
     */
    suspend fun getTableList(shopId: String, tableIds: List<String>): Result<TableListModel> =
        getTableListNoPaging(shopId, tableids = tableIds).onSuccess { normalizeShapeConfigs(tableItems = it.items) }

    suspend fun getTableGroupStatusCount(shopId: String): Result<List<TableGroupStatusModel>> =
        getTableGroupStatusList(shopId)

    suspend fun getTableStatusCount(shopId: String): Result<List<TableStatusModel>> =
        queryTableStatusCount(shopId)

    /**
     * This is the same call as changeOrderTable with the declared type widened to nullable. A
     * success still always holds a value, because changeOrderTable fails on null data.
     */
    suspend fun changeTable(shopId: String, orderId: String, targetTableId: String): Result<ChangeTableResultModel?> =
        changeOrderTable(shopId, orderId, targetTableId)

    /** The free tables of the logged-in user's shop (the order page's name for it). */
    suspend fun getTableGroupStatusList(): Result<EmptyTableListModel> =
        queryAllEmptyTableList(app.shift.ShopSettingsStore.currentUser.value?.shopId.orEmpty())
}
