package app.printer.tagselect

import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddTagPrinterViewModel

/* State getters the add-label-printer dialogs call on AddTagPrinterViewModel. */

fun AddTagPrinterViewModel.printerName() = printerName

fun AddTagPrinterViewModel.nameDialogVisible() = showNameInput

/** Whether the page adds a new printer (isNewPrinter). */
fun AddTagPrinterViewModel.D(): Boolean = isNewPrinter()

/** The delete confirmation's visibility (showDeleteDialog). */
fun AddTagPrinterViewModel.I() = showDeleteDialog

/** Prints a test label (printTest). */
fun AddTagPrinterViewModel.R() = printTest()

/** Saves the printer (saveOnClick). */
fun AddTagPrinterViewModel.K(context: android.content.Context) = saveOnClick(context)

/* Names of the add-label-printer form: brand (printerBrand) and its selector lists. */

val AddTagPrinterViewModel.brand
    get() = printerBrand

val AddTagPrinterViewModel.brandTitle: List<String>
    get() = connectTypes

val AddTagPrinterViewModel.connectTypeTitle: List<String>
    get() = brandConnectTypes

fun AddTagPrinterViewModel.setBrand(type: String) = onTypeSelected(type)

fun AddTagPrinterViewModel.setConnectType(type: String) = onConnectTypeSelected(type)

val AddTagPrinterViewModel.showIpInput
    get() = showLanDialog

/** The connection-type selector (AddTagPrinterSelectConnectTypeView). */
@androidx.compose.runtime.Composable
fun SelectConnectType(
    selectType: androidx.compose.runtime.MutableState<String>,
    typeText: String,
    typeList: List<String>,
    onSelect: (String) -> Unit
) = AddTagPrinterSelectConnectTypeView(selectType, typeText, typeList, onSelect)

/** The bonded Bluetooth printers list (BluetoothPrinterListView). */
@androidx.compose.runtime.Composable
fun DishSettingSpacers() = BluetoothPrinterListView()

/** The attached USB printers list (UsbPrinterListView). */
@androidx.compose.runtime.Composable
fun DishPriceView() = UsbPrinterListView()

/** A print-mode radio button: key is its index in selectedIndex, title its label. */
@androidx.compose.runtime.Composable
fun SingleRadioButton(
    selectedIndex: androidx.compose.runtime.MutableState<Int>,
    key: Int,
    title: String,
    onClick: () -> Unit
) = com.fensaren.module_common.ui.view.SingleRadioButton(isSelected = selectedIndex, index = key, label = title, onClick = onClick)
