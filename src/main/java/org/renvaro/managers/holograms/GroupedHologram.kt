/*
 * Builds a hologram from a config section: each configured line is compiled into message pieces,
 * the pieces are joined into one static message with line breaks between lines, and the resulting
 * Hologram is paired with a placement offset.
 */
package org.renvaro.managers.holograms

import com.google.common.base.Strings
import org.renvaro.locale.compiler.MessageCompiler
import org.renvaro.locale.compiler.MessageObject
import org.renvaro.locale.compiler.pieces.MessagePiece
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.messenger.StaticMessenger
import org.renvaro.server.location.Vector3
import org.renvaro.utils.config.ConfigSection
import org.renvaro.utils.display.models.TextDisplayEntitySettings

class GroupedHologram(val hologram: Hologram, val offset: Vector3) {
    companion object {
        @JvmStatic
        fun parse(section: ConfigSection): GroupedHologram {
            val lines = section.getStringList("lines")
            var height = section.getDouble("height")
            // Zero counts as unset, so height grows with the line count, e.g. 3 lines give 0.5 +
            // 0.9 = 1.4.
            if (height == 0.0) height = 0.5 + (lines.size * 0.3)
            val offsetStr = section.getString("offset")
            // Without an offset string the hologram is raised straight up by height, and an
            // explicit offset ignores height.
            val offset = if (Strings.isNullOrEmpty(offsetStr)) Vector3.of(0, height, 0) else Vector3.fromString(offsetStr!!)

            val pieces = ArrayList<MessagePiece>(lines.size * 50)
            var first = true
            for (line in lines) {
                val msg = MessageCompiler.compile(line)
                // Lines that compile to no pieces are skipped and add no break.
                if (msg.pieces.isEmpty()) continue
                // No break precedes the first kept line, so the text does not open with an empty
                // line.
                if (!first) {
                    // A line made only of conditionals gets the line break inside each branch
                    if (msg.pieces.all { it is MessagePiece.Conditional }) {
                        // Only the first conditional's branches are changed, and each gets the
                        // break in front of its own pieces.
                        val statements = (msg.pieces[0] as MessagePiece.Conditional).statements
                        for (pair in statements) {
                            pair.value = arrayOf<MessagePiece>(MessagePiece.NewLine.INSTANCE) + pair.value
                        }
                    } else {
                        pieces.add(MessagePiece.NewLine.INSTANCE)
                    }
                }
                first = false

                pieces.addAll(msg.pieces)
            }

            val messenger: Messenger = StaticMessenger(MessageObject(pieces.toTypedArray(), false))

            // The remaining display options are read from the same section.
            val settings = TextDisplayEntitySettings.from(messenger, section)
            return GroupedHologram(Hologram(settings), offset)
        }
    }
}
