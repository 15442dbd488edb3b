package it.bradatix.buddyfit.models

/**
 * Share links of a class.
 */
class DeepLinks {
    var whatsapp: String? = null
}
