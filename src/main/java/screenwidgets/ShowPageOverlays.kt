package screenwidgets

import androidx.compose.runtime.Composable

/*
 * What the customer screen draws over its page: the main event's dialog, loading view and toast
 * (overlay.*ForScreen2MainEvent).
 */

@Composable
fun SetDynamicContentForShowPage() = overlay.CommonDialogForScreen2MainEvent()

@Composable
fun SetDynamicOverlayForShowPage() = overlay.CommonLoadingViewForScreen2MainEvent()

@Composable
fun SetDynamicFooterForShowPage() = overlay.CommonToastForScreen2MainEvent()
