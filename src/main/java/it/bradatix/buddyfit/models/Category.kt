package it.bradatix.buddyfit.models

/**
 * A class category related to a trainer. No caller reads its content.
 */
class Category
