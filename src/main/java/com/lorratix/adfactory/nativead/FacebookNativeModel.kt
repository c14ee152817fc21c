/*
 * Immutable data class: rootLayout is required, and seven nullable Int ids default to null, so
 * named arguments can set any subset.
 */
package com.lorratix.adfactory.nativead

data class FacebookNativeModel(
    val rootLayout: Int,
    val mediaViewId: Int? = null,
    val headlineViewId: Int? = null,
    val subtitleViewId: Int? = null,
    val callToActionId: Int?=null,
    val optionViewId: Int? =null,
    val bodyViewId: Int? =null,
    val iconViewId: Int? =null,
)
