package io.github.renvinex.snoop

import io.github.renvinex.snoop.model.Transaction
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** The host app records its transactions in [store]. */
object Snoop {
    val store = TransactionStore()
}

/** The recorded transactions, oldest first. */
class TransactionStore {
    private val all = MutableStateFlow(emptyList<Transaction>())
    val transactions: StateFlow<List<Transaction>> = all

    /**
     * update retries its compare-and-set until it wins, so concurrent record calls never drop one
     * another's entries.
     */
    fun record(tx: Transaction) = all.update { it + tx }
}
