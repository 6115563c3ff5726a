package io.github.renvinex.snoop.model

/** Waiting for a response, or finished. */
enum class TransactionStatus { PENDING, COMPLETED, FAILED }

/** One recorded HTTP exchange; [responseCode] is null until a response arrives. */
data class Transaction(
    val method: String,
    val url: String,
    val status: TransactionStatus,
    val responseCode: Int? = null,
) {
    /** True when it failed or the server answered 400 or over. */
    fun isError() = status == TransactionStatus.FAILED || (responseCode ?: 0) >= 400
}
