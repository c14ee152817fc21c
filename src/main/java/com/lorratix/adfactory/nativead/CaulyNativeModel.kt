package com.lorratix.adfactory.nativead

/**
 * callToAcion is spelled as shown; renaming it breaks callers' named arguments.
 */
data class CaulyNativeModel(
    val rootLayout: Int,
    val rootLayoutId: Int? = null,
    val callToAcion: Int? = null,
    val mediaViewId: Int? = null,
    val headlineViewId: Int? = null,
    val subtitleViewId: Int? = null,
    val bodyViewId: Int? = null,
    val iconViewId: Int? = null
)
