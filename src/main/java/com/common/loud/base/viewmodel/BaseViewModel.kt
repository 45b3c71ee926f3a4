/*
 * Gives subclass view models an observable uiState carrying the latest Event.
 */
package com.common.loud.base.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.state.Event

open class BaseViewModel : ViewModel() {

    val uiState = MutableLiveData<Event>()


}
