package com.lorratix.adfactory

/**
 * Passed to loadInterstitial. Each provider decides how it acts on the option.
 */
enum class AdOption {
    OPTION_AUTO_NONE,
    OPTION_AUTO_SHOW,
    OPTION_AUTO_LOAD
}
