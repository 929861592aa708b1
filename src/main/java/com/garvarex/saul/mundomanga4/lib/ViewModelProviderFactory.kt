/*
 * Serves a single ViewModel type to ViewModelProvider by calling the supplied creator, and rejects
 * requests for unrelated classes.
 */
package com.garvarex.saul.mundomanga4.lib

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Singleton
import kotlin.reflect.KClass

@Singleton
class ViewModelProviderFactory<T : ViewModel>(
    private val kClass: KClass<T>,
    private val creator: () -> T
) : ViewModelProvider.Factory{

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Passes when the requested class is kClass itself or a supertype of it.
        return if(modelClass.isAssignableFrom(kClass.java)){
            creator() as T
        }else{
            throw IllegalArgumentException("Unknown class name")
        }
    }
}
