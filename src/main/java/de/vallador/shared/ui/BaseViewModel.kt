/*
 * Generic MVI view model: subclasses supply the initial state and an event handler, update state
 * through reducers and emit effects through a buffered channel.
 */
package de.vallador.shared.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope as lifecycleViewModelScope

/**
 * Unidirectional base: events go in through [setEvent], state comes out of [viewState] and
 * one-off effects out of [effect].
 */
abstract class BaseViewModel<Event, State, Effect> : ViewModel() {

    protected val viewModelScope: CoroutineScope get() = lifecycleViewModelScope

    /**
     * setInitialState runs during superclass construction, before subclass fields and init blocks,
     * so it must not read them.
     */
    private val state = MutableStateFlow(setInitialState())
    val viewState: StateFlow<State> = state

    /**
     * Each effect goes to a single collector; buffered sends wait in the channel while nobody
     * collects.
     */
    private val effects = Channel<Effect>(Channel.BUFFERED)
    val effect: Flow<Effect> = effects.receiveAsFlow()

    abstract fun setInitialState(): State

    abstract fun handleEvents(event: Event)

    fun setEvent(event: Event) = handleEvents(event)

    protected fun setState(reducer: State.() -> State) = state.update(reducer)

    protected fun setEffect(effect: Effect) {
        viewModelScope.launch { effects.send(effect) }
    }
}
