/*
 * Empty marker interface that bounds the data type of DataHandleContainer.
 */
package org.renvaro.data.history

interface DataHolder
