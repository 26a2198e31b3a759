/*
 * Collects a service's name, class names, two callbacks and a Service supplier through chained
 * setters, each of which stores its value and returns the same builder. Fields stay null until
 * their setter runs, setters may run in any order, and a repeat call overwrites the earlier value.
 */
package org.renvaro.services.managers

import java.util.function.Supplier
import org.renvaro.services.Service

class ServiceBuilder(val name: String) {
    var loadClasses: Array<out String>? = null
        private set
    var additionalCheck: Runnable? = null
        private set
    var onServerLoaded: Runnable? = null
        private set
    var serviceSupplier: Supplier<Service>? = null
        private set
    /**
     * Keeps the vararg array as given, so a second call replaces the earlier class names rather
     * than adding to them.
     */
    fun loadClass(vararg loadClasses: String): ServiceBuilder {
        this.loadClasses = loadClasses
        return this
    }
    fun additionalCheck(additionalCheck: Runnable): ServiceBuilder {
        this.additionalCheck = additionalCheck
        return this
    }
    fun onServerLoaded(onServerLoaded: Runnable): ServiceBuilder {
        this.onServerLoaded = onServerLoaded
        return this
    }

    fun serviceSupplier(serviceSupplier: Supplier<Service>): ServiceBuilder {
        this.serviceSupplier = serviceSupplier
        return this
    }

    companion object {
        /**
         * Lets Java callers write ServiceBuilder.of(name) without going through Companion.
         */
        @JvmStatic
        fun of(s: String): ServiceBuilder {
            return ServiceBuilder(s)
        }
    }
}
