/*
 * ArrayList subclass adding opt, which returns null instead of throwing for out-of-range indices
 * such as -1 or size.
 */
package com.ixtafen.util

import java.util.ArrayList

open class OptList<T> : ArrayList<T> {
    constructor() : super()
    constructor(initialCapacity: Int) : super(initialCapacity)
    constructor(c: MutableCollection<out T>) : super(c)

    override val size: Int get() = super.size

    fun opt(index: Int): T? = if (index in this.indices) get(index) else null

    override fun removeAt(index: Int): T = super.removeAt(index)
}
