/*
 * Three callbacks: onLoaded takes no arguments, onFailed takes a message string, and onClicked
 * takes no arguments.
 */
package com.lorratix.adfactory.listener

interface ClickListener {
    fun onLoaded()
    fun onFailed(message: String)
    fun onClicked()
}
