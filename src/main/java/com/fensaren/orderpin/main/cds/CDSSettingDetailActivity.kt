/*
 * Opens the detail screen for one CDS entry. It takes a setting type and a JSON-encoded CDSModel
 * from its route parameters and parses the JSON with Gson. Both are passed to
 * CDSDetailViewModel.loadCds before setContent runs.
 */
package com.fensaren.orderpin.main.cds

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import cds.ui.CDSDetailView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.cds.model.CDSModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/module_app/cds/detail")
class CDSSettingDetailActivity : Hilt_CDSSettingDetailActivity() {

    @JvmField
    @Autowired(name = "cds_setting_type")
    var settingType = 0

    @JvmField
    @Autowired(name = "cds_setting_model")
    var settingModel: String = ""

    val viewModel: CDSDetailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = GsonUtils.fromJson(settingModel, CDSModel::class.java)
        viewModel.loadCds(settingType, model)
        setContent {
            CDSDetailView()
        }
    }
}
