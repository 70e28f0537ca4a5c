/*
 * Renders one tag row in a lazy list, reading the selection and the label from shared Ref holders
 * and toggling the tag in the form's selected set on click.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.customer.state.CustomerFormState
import com.fensaren.data.crm.model.CustomerTagModel
import kotlin.jvm.internal.Ref

class TagItemContent(
    private val ref: Ref.BooleanRef,
    private val selectedName: Ref.ObjectRef<String>,
    private val state: CustomerFormState,
    private val tag: CustomerTagModel
) {
    @Composable
    fun Content(item: LazyItemScope) {
        TagItem(
            selected = ref.element,
            name = selectedName.element,
            onTagClick = {
                // Toggle the tag in the selection
                if (ref.element) {
                    // ref.element is read at click time, not the value captured at composition.
                    state.selectedTags.remove(tag)
                } else {
                    state.selectedTags.add(tag)
                }
            })
    }
}
