/*
 * Two callbacks: onLoaded takes no arguments, and onFailed takes a message string.
 */
package com.lorratix.adfactory.listener

interface LoadListener {
    fun onLoaded()
    fun onFailed(message: String)
}
