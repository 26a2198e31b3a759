/*
 * Carries the rejected UUID text, quoted as the message, plus its cause.
 */
package org.renvaro.utils.internal

class MalformedUUIDException(val uuid: CharSequence, e: Throwable) : IllegalArgumentException("'$uuid'", e) {
}
