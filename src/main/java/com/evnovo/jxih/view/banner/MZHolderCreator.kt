package com.evnovo.jxih.view.banner

/**
 * Makes a new MZViewHolder for each banner page.
 */
fun interface MZHolderCreator<VH : MZViewHolder<*>?> {
    fun createViewHolder(): VH
}
