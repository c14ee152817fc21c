/*
 * Immutable data class: rootLayout is required, and six nullable Int ids default to null when
 * omitted.
 */
package com.lorratix.adfactory.nativead

data class AppnextNativeModel(
    val rootLayout: Int,
    val rootLayoutId: Int?=null,
    val mediaViewId: Int? = null,
    val headlineViewId: Int? = null,
    val ratingViewId:Int?=null,
    val bodyViewId: Int? =null,
    val iconViewId: Int? =null
)
