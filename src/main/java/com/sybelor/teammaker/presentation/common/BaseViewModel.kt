/*
 * Gives view models a one-shot navigation event: subclasses post NavDirections to _navigate, and
 * views observe navigate and carry them out.
 */
package com.sybelor.teammaker.presentation.common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.navigation.NavDirections

open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    protected val _navigate = SingleLiveEvent<NavDirections>()
    val navigate: LiveData<NavDirections> get() = _navigate
}
