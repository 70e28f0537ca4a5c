package cashbox.filter

import com.fensaren.module_common.ui.view.dialog.DatePickerDialog

/** Sets the picker's title (DatePickerDialog.setTitle(String)). */
fun DatePickerDialog.setTitleText(title: String) = setTitle(title)
