/*
 * Immutable data class: rootLayout is required, and seven nullable Int ids default to null;
 * generated equality compares all eight fields.
 */
package com.lorratix.adfactory.nativead

data class CaulyNativeModel(
    val rootLayout: Int,
    val rootLayoutId: Int? = null,
    val callToActionViewId: Int? = null,
    val mediaViewId: Int? = null,
    val headlineViewId: Int? = null,
    val subtitleViewId: Int? = null,
    val bodyViewId: Int? = null,
    val iconViewId: Int? = null
)
