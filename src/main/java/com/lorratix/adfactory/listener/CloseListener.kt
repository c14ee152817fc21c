/*
 * Interface with one callback, onClosed, which takes no arguments and returns nothing.
 */
package com.lorratix.adfactory.listener

interface CloseListener {
    fun onClosed()
}
