/*
 * Interface with two callbacks: show takes a ViewGroup container, and onFailed takes a message
 * string.
 */
package com.lorratix.adfactory.listener

import android.view.ViewGroup

interface BannerListener2 {
    fun show(container: ViewGroup)
    fun onFailed(message: String)
}
