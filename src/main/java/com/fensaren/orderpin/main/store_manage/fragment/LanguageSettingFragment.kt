/*
 * Shows the language settings screen as a Compose view, reachable through the
 * /module_app/language_setting route, with its state kept in a Hilt-provided
 * LanguageSettingViewModel.
 */
package com.fensaren.orderpin.main.store_manage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.orderpin.main.view_model.LanguageSettingViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/module_app/language_setting")
class LanguageSettingFragment : Hilt_LanguageSettingFragment() {

    val viewModel: LanguageSettingViewModel by viewModels()

    /**
     * Starts the language load in the view model, which viewModels() scopes to this fragment.
     */
    override fun initData() {
        viewModel.loadLanguages()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent(LanguageSettingComposables.composable)
        }
    }

}
