package com.cytaria.all.accounting.ui.home

import com.cytaria.all.accounting.ui.guide.GuideViewHelper

/**
 * Told when the home tab's first-run guide closes. The "isFirst" flag is saved before the guide is
 * shown, so nothing is left to do here.
 */
object GuideDismissListener : GuideViewHelper.OnDismissListener {
    /**
     * Left empty because the isFirst flag is already saved before the guide is shown.
     */
    override fun onDismiss() {
    }
}
