package com.fensaren.module_webview.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.webbridge.packResponse
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_webview.model.JsInterfaceDataModel
import com.fensaren.module_webview.view_model.CommonWebViewViewModel
import dagger.hilt.android.AndroidEntryPoint
import toast.ToastUtils2

/**
 * The generic web view page (/module_webview/webview, opened through WebViewNavigator): the page
 * at the "url" extra, under a top bar with the page's title and a back button unless
 * "is_show_top_bar" is false. With "is_handle_go_back" the back key goes back inside the page
 * first. The page may ask over the JS bridge for the user info, to open a link in the browser,
 * to close this page (pageBack) or to log out.
 */
@AndroidEntryPoint
@Route(path = "/module_webview/webview")
class WebViewActivity : Hilt_WebViewActivity() {

    private val viewModel: CommonWebViewViewModel by viewModels()

    private val title = mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url").orEmpty()
        val isShowTopBar = intent.getBooleanExtra("is_show_top_bar", true)
        val isHandleGoBack = intent.getBooleanExtra("is_handle_go_back", false)
        setContent {
            Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
                if (isShowTopBar) {
                    Row(
                        modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        IconButton(onClick = { finish() }) {
                            Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
                        }
                        Text(text = title.value, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
                CommonWebView(
                    modifier = Modifier.fillMaxSize(),
                    activity = this@WebViewActivity,
                    webUrl = url,
                    interceptBack = isHandleGoBack,
                    onTitleChanged = { title.value = it },
                    onJsMessage = ::handleJsMessage,
                )
            }
        }
    }

    /** Answers one bridge call; false leaves it unanswered-as-unknown (code 10000). */
    private fun handleJsMessage(model: JsInterfaceDataModel, callback: (Any) -> Unit): Boolean {
        when (model.method) {
            "getUserInfo" -> viewModel.getUserInfo { callback(it) }
            "openExternalLink" -> {
                val url = model.params["url"] as? String ?: ""
                ToastUtils2.openLink(this, url)
                callback(packResponse().put("is_success", url.isNotBlank()))
            }
            "pageBack" -> {
                callback(packResponse().put("is_success", "true").toString())
                finish()
            }
            "logout" -> viewModel.logout()
            else -> return false
        }
        return true
    }
}
