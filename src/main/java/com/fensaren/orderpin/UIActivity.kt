/*
 * Hosts the Compose UI returned by BaseContent.getContent(), set once in onCreate after
 * BaseActivity's own setup.
 */
package com.fensaren.orderpin

import android.os.Bundle
import androidx.activity.compose.setContent
import com.fensaren.module_common.ui.base.BaseActivity
import content.BaseContent

class UIActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(
            content = BaseContent.getContent()

        )
    }



}
