/*
 * Lists every recorded statistic of the sender's kingdom as a printed tree. collectStatistics
 * walks the nested statistics depth-first and flattens each leaf into a slash-joined path paired
 * with a function that builds its hover text. execute sorts those entries by path and hands them
 * to the string-tree builder. Each printed line is then compiled and sent to the sender as its own
 * message.
 */
package org.renvaro.commands.general.others

import java.util.function.Function
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.constants.namespace.Namespace
import org.renvaro.constants.stats.GroupedStat
import org.renvaro.constants.stats.Stat
import org.renvaro.constants.stats.Statistics
import org.renvaro.data.Pair
import org.renvaro.locale.HoverMessage
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.compiler.MessageCompiler
import org.renvaro.locale.messenger.StaticMessenger
import org.renvaro.locale.provider.MessageProvider
import org.renvaro.utils.string.tree.DefaultStringTreeSettings
import org.renvaro.utils.string.tree.StringPathBuilder
import org.renvaro.utils.string.tree.TreeBuilder

/**
 * A utility command that displays all the recorded statistics of a player's kingdom
 */
class CommandStatistics : KingdomsCommand("statistics", true) {
    /**
     * Recurses into every GroupedStat and appends one entry per non-grouped stat to collection,
     * which it mutates. For example, a group "a" holding a stat "b" yields the path "a/b".
     */
    private fun collectStatistics(
        path: List<Namespace>,
        statistics: Statistics,
        collection: MutableList<Pair<String, Function<String, String>>>
    ) {
        for ((namespace, stat) in statistics) {
            // This builds a new list that shadows the parameter, so sibling entries and deeper
            // recursion never share or extend each other's path.
            val path = path + namespace
            if (stat is GroupedStat) {
                collectStatistics(path, stat.value, collection)
            } else {
                collection += joinToPathDescriptor(path, namespace, stat)
            }
        }
    }

    override fun execute(context: CommandContext): CommandResult {
        // A true result from assertHasKingdom ends the command as failed.
        if (context.assertHasKingdom()) return CommandResult.FAILED
        val kingdom = context.kingdom
        if (kingdom.statistics.isEmpty()) {
            return context.fail(KingdomsLang.COMMAND_STATISTICS_NOTHING)
        }
        val paths = mutableListOf<Pair<String, Function<String, String>>>()
        collectStatistics(emptyList(), kingdom.statistics, paths)
        // Sorting by the path string feeds the tree builder its entries in lexical order, so
        // siblings under a shared prefix appear together.
        val pathsBuilder = StringPathBuilder(paths.sortedBy(Pair<String, *>::key), null)
        val treeStyle = DefaultStringTreeSettings.generateTreeStyle(false, 10)
        TreeBuilder(pathsBuilder).parse(treeStyle).print().lines.forEach {
            context.sendMessage(
                StaticMessenger(
                    MessageProvider(MessageCompiler.compile(it.toString(), DefaultStringTreeSettings.COMPILER_SETTINGS))
                )
            )
        }
        return CommandResult.SUCCESS
    }

    private fun namespaceToText(namespace: Namespace) = namespace.asNormalizedString()
    private fun joinToPathDescriptor(path: List<Namespace>, namespace: Namespace, stat: Stat): Pair<String, Function<String, String>> {
        // The path already ends with this stat's own namespace. The function ignores its argument
        // and always renders the hover for this leaf.
        return Pair(path.joinToString("/", transform = ::namespaceToText), Function<String, String> { _ -> buildHoverMessage(namespace, stat) })
    }

    private fun buildHoverMessage(namespace: Namespace, stat: Stat): String {
        // The value is prefixed with the literal "{$s}" token, since the dollar is escaped rather
        // than interpolated. Hover text comes from the normalized namespace and the stat's value.
        return HoverMessage(namespace.asNormalizedString(), "{\$s}${stat.value}", "").toString()
    }
}
