package overlay

import androidx.compose.runtime.Composable

/* The customer display's overlays (app.register), under the names the presentation imports. */

@Composable
fun CommonDialogForScreen2MainEvent() = app.register.CommonDialogForScreen2MainEvent()

@Composable
fun CommonLoadingViewForScreen2MainEvent() = app.register.CommonLoadingViewForScreen2MainEvent()

@Composable
fun CommonToastForScreen2MainEvent() = app.register.CommonToastForScreen2MainEvent()
