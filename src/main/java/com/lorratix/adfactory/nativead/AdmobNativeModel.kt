/*
 * Immutable data class: rootLayout is required, and eight other Int ids are nullable and default
 * to null, so callers pass only the ones they use.
 */
package com.lorratix.adfactory.nativead

data class AdmobNativeModel(

    val rootLayout: Int,
    val mediaViewId: Int? = null,
    val headlineViewId: Int? = null,
    val bodyViewId: Int?=null,
    val callToActionViewId: Int?=null,
    val iconViewId: Int? =null,
    val priceViewId: Int? =null,
    val starRatingViewId: Int? =null,
    val storeViewId: Int? =null


)
