/*
 * Supplies placeholders for a mail by asking MailUserAgent for that mail's edits and adding all of
 * them to the given builder.
 */
package org.renvaro.managers.fsck

import org.renvaro.constants.mails.Mail
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.managers.mails.MailUserAgent

internal class MailEdits(private val mail: Mail) : (MessagePlaceholderProvider) -> Unit {

    override fun invoke(builder: MessagePlaceholderProvider) {
        val editBuilder = MailUserAgent.getEditsForMail(mail)
        builder.addAll(editBuilder)
    }
}
