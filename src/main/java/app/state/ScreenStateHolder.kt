package app.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.fensaren.module_common.model.LoadState

/**
 * 屏幕状态持有者
 *
 * 管理屏幕通用状态的纯状态类。
 * 不继承任何基类，只持有 Compose 状态。
 */
class ScreenStateHolder {

    /** 加载状态 */
    var loadState by mutableStateOf<LoadState>(LoadState.NoLoading)

    /** 是否可见 */
    var isVisible by mutableStateOf(true)

    /** 是否正在刷新 */
    var isRefreshing by mutableStateOf(false)

    /** 是否正在搜索 */
    var isSearching by mutableStateOf(false)

    /** 是否有错误 */
    var isError by mutableStateOf(false)

    /** 是否正在提交 */
    var isSubmitting by mutableStateOf(false)
}
