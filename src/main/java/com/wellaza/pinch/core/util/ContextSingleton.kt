package com.wellaza.pinch.core.util

import android.content.Context
import com.wellaza.pinch.core.api.PinchApi

/**
 * Holds one lazily created value; the creator is released after its first use.
 */
open class ContextSingleton<T>(creator: (context: Context) -> T) {
    @Volatile
    private var instance: T? = null
    private var creator: ((context: Context) -> T)? = creator

    open fun get(): T = getOrCreate(PinchApi.instance.context)

    /**
     * Double-checked locking; the volatile field lets other threads see the published value.
     * Clearing creator frees whatever it captured.
     */
    open fun getOrCreate(context: Context): T = instance ?: synchronized(this) {
        instance ?: creator!!(context).also {
            instance = it
            creator = null
        }
    }
}
