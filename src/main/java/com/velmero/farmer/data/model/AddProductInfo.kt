/*
 * Declares an empty class with no properties or methods.
 */
package com.velmero.farmer.data.model

class AddProductInfo
