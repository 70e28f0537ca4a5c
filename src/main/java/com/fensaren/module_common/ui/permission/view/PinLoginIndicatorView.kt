/*
 * Draws a four-slot PIN indicator from a shared list of entered digits. Each slot gets the digit
 * at its index, or null, plus a flag that is false only for the newest digit. An empty slot stays
 * blank, older digits show as dots, and the newest digit shows briefly as text. The large flag
 * switches sizes and colors.
 */
package com.fensaren.module_common.ui.permission.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun PinLoginIndicatorView(inputPinCodeList: SnapshotStateList<String>,large:Boolean=false) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp,Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically) {
        // There are always four slots. Entries past index 3 are not drawn, and getOrNull leaves
        // slots past the list's end empty.
        for (i in 0..3) {
            val item = inputPinCodeList.getOrNull(i)
            // For ["1","7"], lastIndex is 1, so slot 0 gets true (dot) and slot 1 gets false
            // (echoed text). For an empty list, lastIndex is -1.
            PinLoginIndicatorItemView(item, i != inputPinCodeList.lastIndex, large)
        }
    }
}

@Composable
fun PinLoginIndicatorItemView(item: String?,showEcho:Boolean,large: Boolean=false){
    Box(modifier = Modifier
        .then(if (large) Modifier.width(60.dp).height(56.dp) else Modifier.size(48.dp))
        .clip(AppShapes.itemShape())
        .background(AppColors2.itemBackground(), AppShapes.itemShape()),
        contentAlignment = Alignment.Center,){
        if (!item.isNullOrBlank()){
            // The newest digit is shown as text for a moment, then masked by a dot.
            val showInsteadShape= remember { mutableStateOf(showEcho) }
            // The state is remembered inside the non-blank branch, so clearing a slot drops it,
            // and a new digit there starts unmasked again.
            if (!showInsteadShape.value){
                // Keyed on Unit, the 400 ms timer runs once each time the slot enters this branch.
                LaunchedEffect(key1 = Unit, block = {
                    delay(400)
                    showInsteadShape.value=true
                })
            }
            // Checking showEcho masks an older digit at once when a newer one arrives, even before
            // its timer ends.
            if (showInsteadShape.value || showEcho){
                Box(
                    modifier = Modifier
                        .size(if (large) 20.dp else 16.dp)
                        .background(
                            if (large) AppColors.accent()
                            else Color.Black,
                            CircleShape
                        ),)
            }else{
                Text(text = item,
                    style = (if (large) AppTypography.largeStyle()
                    else AppTypography.normalStyle())
                        .copy(color = if (large) AppColors.accent()
                        else AppColors2.textColor()))
            }
        }
    }
}
