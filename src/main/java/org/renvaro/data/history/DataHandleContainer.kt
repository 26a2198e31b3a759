/*
 * Pairs a sectionable data getter with a data holder value.
 */
package org.renvaro.data.history

import org.renvaro.data.database.dataprovider.SectionableDataGetter

class DataHandleContainer<H : DataHolder>(val provider: SectionableDataGetter, val data: H)
