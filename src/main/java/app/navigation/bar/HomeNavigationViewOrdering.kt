package app.navigation.bar

import androidx.compose.runtime.Composable

/** The top bar of an ordering sub page (back arrow; [backFun] runs on back) under the order page's names. */
@Composable
fun HomeNavigationView(title: String, backFun: () -> Unit) =
    HomeNavigationView(title = title, isSubPage = true, onBackClick = backFun)
