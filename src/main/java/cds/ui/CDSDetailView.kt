/*
 * Builds the edit screen for a CDS entry as a title bar over a two-panel row, plus two dialogs.
 * Every composable here obtains a CDSDetailViewModel through viewModel(). Within the same owner
 * that returns one shared instance, so the switches, text-size choice, image lists and flags all
 * read and write the same state. Image tiles open the system content picker. A chosen URI goes to
 * setImageUri and then uploadImage, with true for the left picture and false for the general
 * pictures. The title bar finishes the activity, or calls deleteCds or addCds on the model.
 */
package cds.ui

import android.app.Activity
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.export_delivery.R as CoreR
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ext.clickableWithClearFocus
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.DetailItemData
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_common.ui.view.RadioButtonGroup
import com.fensaren.module_common.ui.view.SwitchButton
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.cds.CDSDetailViewModel
import theme.AppColors2
import theme.AppTypography
import app.common.util.StringResUtils

/**
 * Root of the screen. The dialogs are emitted after the Column as its siblings, so they are not
 * part of the title-bar-and-panels layout.
 */
@Composable
fun CDSDetailView() {

    Column(
        Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {

        CDSTitleBar()

        // weight(1f) gives this row all the height left after the fixed 60dp title bar and its
        // divider. The 16dp padding is applied after the background, so the grey background also
        // shows around the panels.
        Row(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(AppColors2.background())
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // The left panel takes weight 1 and the right panel weight 2. The row's width inside
            // its padding is therefore split roughly one third to two thirds, less the right
            // panel's 16dp start padding.
            CDSLeftView()

            CDSRightView()
        }
    }

    CDSUploadingDialog()

    CDSSavingDialog()
}

/**
 * RowScope receiver is needed so the panel can use weight inside the row from CDSDetailView.
 */
@Composable
fun RowScope.CDSLeftView() {

    val model: CDSDetailViewModel = viewModel()

    Column(Modifier
        .fillMaxHeight()
        .weight(1f)
        .background(Color.White)) {

        Text(
            text = stringResource(R.string.cds_basic_info),
            modifier = Modifier.padding(start = 24.dp, top = 24.dp),
            style = AppTypography.title().copy(color = AppColors2.textPrimary())
        )

        // Box overlays the icon, at 8dp from the start, and the label, at 24dp, so the icon sits
        // in the gap before the label rather than pushing it.
        Box(modifier = Modifier.padding(top = 24.dp), contentAlignment = Alignment.CenterStart) {

            Image(
                painter = painterResource(id = R.drawable.ic_important), contentDescription = null, modifier = Modifier
                    .padding(start = 8.dp)
                    .size(16.dp)
            )

            Text(
                text = stringResource(R.string.cds_device_name),
                modifier = Modifier.padding(start = 24.dp),
                style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )
        }

        CDSDeviceNameInput()
    }
}

/**
 * Right panel: display switches, cart text size, and the picture pickers. Sections appear or
 * disappear as the model's state changes.
 */
@Composable
fun RowScope.CDSRightView() {

    val model: CDSDetailViewModel = viewModel()

    val activity = LocalContext.current as Activity

    // Padding before background leaves the 16dp gap uncoloured. The 24dp horizontal padding after
    // background is inside the white area. verticalScroll comes last, so only the content scrolls,
    // not the padding.
    Column(
        Modifier
            .padding(start = 16.dp)
            .fillMaxHeight()
            .weight(2f)
            .background(Color.White)
            .padding(horizontal = 24.dp)
            .verticalScroll(
                rememberScrollState()
            ),
    ) {

        Text(
            text = stringResource(R.string.cds_display_setting),
            modifier = Modifier.padding(top = 24.dp),
            style = AppTypography.title().copy(color = AppColors2.textPrimary())
        )

        Spacer(modifier = Modifier.height(24.dp))

        // The switch is given the MutableState itself. Toggling it changes model.displayInfo
        // directly, and recomposition then shows or hides the member-info block below.
        CDSSwitchView(
            stringResource(R.string.cds_display_order_info), model.displayInfo
        )

        if (model.displayInfo.value) {

            CommonDivider(Modifier.padding(top = 16.dp), AppColors2.divider())

            Spacer(modifier = Modifier.height(16.dp))

            // The onChecked callback ignores the new value and only calls model.clearState().
            CDSSwitchView(
                stringResource(R.string.cds_display_member_info), model.displayMemberInfo
            ) { model.clearState() }
        }

        CommonDivider(Modifier.padding(top = 16.dp), AppColors2.divider())

        Spacer(modifier = Modifier.size(16.dp))

        Row(
            Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment
                .CenterVertically
        ) {

            Text(
                text = stringResource(CoreR.string.common_cart_text_display_size),
                style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )

            // Three options, each with a label, a key string ("small", "normal", "large") and a
            // preview "A" at 12, 14 or 16sp. The current selection comes from
            // model.cartTextDisplaySize. The selection callback stores the picked value back into
            // that same state.
            RadioButtonGroup(
                items = mutableListOf(
                    DetailItemData(
                        stringResource(CoreR.string.common_small), "small", content = { Text(text = "A", fontSize = 12.sp) }
                    ), DetailItemData(
                        StringResUtils.getStringResource(CoreR.string.common_default), "normal", content = { Text(text = "A", fontSize = 14.sp) }
                    ), DetailItemData(
                        stringResource(CoreR.string.common_large), "large", content = { Text(text = "A", fontSize = 16.sp) }
                    )
                ), model.cartTextDisplaySize.value, { model.cartTextDisplaySize.value = it }, itemContent = { it.content?.invoke() }
            )
        }

        // The left-picture section exists only while order info is shown and member info is off.
        // For example, turning member info on removes the section and its launcher from
        // composition.
        if (!model.displayMemberInfo.value && model.displayInfo.value) {

            CommonDivider(Modifier.padding(top = 16.dp), AppColors2.divider())

            Spacer(modifier = Modifier.size(16.dp))

            val context = LocalContext.current

            // The launcher is remembered inside this conditional branch. It only exists while the
            // branch is composed.
            val leftPictureLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.GetContent()
            ) { uri: Uri? ->
                uri?.let {
                    model.setImageUri(it)
                    // true marks this upload as the left picture. The general picker below passes
                    // false.
                    model.uploadImage(it, context, true)
                }
            }

            // With maxCount = 1, the add tile is replaced once one image is in model.leftImages.
            // Deleting that image brings the add tile back.
            ImageChooseView(
                imageList = model.leftImages,
                maxCount = 1,
                title = stringResource(R.string.cds_left_picture),
                titleTip = stringResource(R.string.cds_left_picture_tip),
                bottomTip = stringResource(R.string.cds_left_picture_tip1),
                onDelete = { model.leftImages.removeAt(it) },
                onAdd = {
                    leftPictureLauncher.launch("image/*")
                },
                onTip = {
                    model.isUploading = true
                }
            )
        }

        CommonDivider(Modifier.padding(top = 16.dp), AppColors2.divider())

        Spacer(modifier = Modifier.size(16.dp))

        // Read again here because the earlier context is scoped to the conditional branch above.
        val context = LocalContext.current

        val pictureLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.GetContent()
        ) { uri: Uri? ->
            uri?.let {
                model.setImageUri(it)
                model.uploadImage(it, context, false)
            }
        }

        // No maxCount is passed, so the default of 5 applies to model.images.
        ImageChooseView(
            imageList = model.images,
            title = stringResource(R.string.cds_picture),
            titleTip = stringResource(R.string.cds_picture_tip),
            bottomTip = stringResource(R.string.cds_picture_tip1),
            onDelete = { model.images.removeAt(it) },
            onAdd = {
                pictureLauncher.launch("image/*")
            },
            onTip = {
                model.isSaving = true
            }
        )
    }
}

/**
 * Label plus switch in one full-width row. State is hoisted: the caller owns switchValue.
 * onChecked defaults to doing nothing, for switches that need no side effect.
 */
@Composable
fun CDSSwitchView(name: String, switchValue: MutableState<Boolean>, onChecked: (Boolean) -> Unit = {}) {

    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment
        .CenterVertically) {

        Text(
            text = name,
            style = AppTypography.body().copy(color = AppColors2.textPrimary())
        )

        SwitchButton(
            status = switchValue,
            onCheckedChange = onChecked
        )
    }
}

/**
 * Fixed 60dp bar: back arrow and title on the start side, action buttons on the end side.
 */
@Composable
fun CDSTitleBar() {

    val model: CDSDetailViewModel = viewModel()

    val activity = LocalContext.current as Activity

    Box(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The whole arrow-and-title row is the back target. Tapping it finishes the hosting
        // activity without a ripple.
        Row(
            Modifier
                .fillMaxHeight()
                .clickableNoIndication {
                    activity.finish()
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = CoreR.drawable.ic_common_arrow_back),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )

            Text(
                text = stringResource(R.string.cds_add),
                modifier = Modifier.padding(start = 8.dp),
                style = AppTypography.appBar().copy(color = AppColors2.textPrimary())
            )
        }

        Row(
            Modifier.align(alignment = Alignment.CenterEnd),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // The delete button is composed only when model.cdsId equals 1. Otherwise just the
            // save button shows.
            if (model.cdsId == 1) {

                OutlineButton(
                    Modifier
                        .padding(end = 12.dp)
                        .width(150.dp),
                    text = stringResource(CoreR.string.common_delete),
                    size = ButtonSize.Medium,
                    onClick = { model.deleteCds(activity) },
                )
            }

            // Save always calls model.addCds with the activity, whether or not the delete button
            // is shown.
            PrimaryButton(
                Modifier.width(150.dp),
                text = stringResource(CoreR.string.common_save),
                size = ButtonSize.Medium,
                onClick = { model.addCds(activity) })
        }
    }

    // The divider is emitted after the Box, so it sits under the bar at full width.
    CommonDivider(Modifier.fillMaxWidth(), AppColors2.titleBarDivider())
}

/**
 * Titled picture grid. It shows one tile per entry in imageList and an add tile while fewer than
 * maxCount entries exist. Deleting, adding and the help icon are all delegated to the caller's
 * callbacks.
 */
@Composable
fun ImageChooseView(
    imageList: MutableList<String>,
    maxCount: Int = 5,
    title: String,
    titleTip: String,
    bottomTip: String,
    onDelete: (Int) -> Unit,
    onAdd: () -> Unit,
    onTip: () -> Unit
) {

    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = title, style = AppTypography.body().copy(color = AppColors2.textPrimary())
        )

        Text(
            text = titleTip, modifier = Modifier.padding(start = 4.dp), style = AppTypography.caption().copy(color = AppColors2.textSecondary())
        )

        // The help icon is the only part of the header that reacts to taps, and it calls onTip.
        Image(
            painter = painterResource(id = R.drawable.cds_picture_help),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 8.dp)
                .size(20.dp)
                .clickableNoIndication { onTip() }
        )

    }

    // Four fixed columns with 12dp gaps. Height stays between 84dp and 180dp, so a full fifth tile
    // wraps to a second row within that limit. For example, 3 images with maxCount 5 give 3 image
    // tiles plus the add tile, all in one row.
    LazyVerticalGrid(
        modifier = Modifier
            .padding(top = 12.dp)
            .fillMaxWidth()
            .heightIn(min = 84.dp, max = 180.dp)
            .clickableWithClearFocus {},
        columns = GridCells.Fixed(4),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {

        // Each tile gets its list index, so onDelete removes the entry at that position.
        imageList.forEachIndexed { index, s ->
            item {
                ImageChooseItem(s, onDelete, index)
            }
        }

        // The add tile is shown only while there is room for more images
        if (imageList.size < maxCount) {
            item {
                ImageChooseAddItem(onAdd)
            }
        }
    }

    Text(
        text = bottomTip,
        modifier = Modifier.padding(top = 8.dp),
        style = AppTypography.caption().copy(color = AppColors2.textSecondary())
    )
}
