/*
 * Five callbacks that return nothing: loaded, failed with a message, clicked, closed and
 * impression.
 */
package com.lorratix.adfactory.listener

interface FullScreenListener {
    fun onLoaded()
    fun onFailed(message: String)
    fun onClicked()
    fun onClosed()
    fun onImpression()
}
