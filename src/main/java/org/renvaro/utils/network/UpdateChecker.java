/*
 * Checks a configured web endpoint for the newest released version of the plugin, compares it with
 * the running version, and reports or downloads the result. The constructor drives the flow: when
 * update checks are enabled it starts checkForUpdates, logs the result once that completes,
 * optionally downloads the jar, and registers the join listener. A completed check stores
 * latestVersion and updateAvailable in static fields. Those fields feed updateText, getJarName,
 * getDownloadPath and both download methods, so their names and paths only make sense after a
 * check has completed. Version comparison turns dotted strings into integer lists through
 * parseVersion and parseDigits.
 */
package org.renvaro.utils.network;

import com.google.common.base.Strings;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.renvaro.commands.admin.CommandAdminAddons;
import org.renvaro.commands.admin.CommandAdminLanguagePack;
import org.renvaro.config.KingdomsConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.renvaro.locale.MessageHandler;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;

@SuppressWarnings("WeakerAccess")
public final class UpdateChecker implements Listener {
    private static final Kingdoms plugin = Kingdoms.get();
    private static final String currentVersion = plugin.getDescription().getVersion();
    /**
     * Set by both fetch methods as soon as a response code is read, even when reading the body
     * then fails.
     */
    private static int lastHttpResponseCode;
    /**
     * Null until a check succeeds; a failed fetch also sets it back to null, which keeps
     * sendUpdates silent.
     */
    private static String latestVersion;
    /**
     * Written together with latestVersion after each check; false whenever the fetched version is
     * null, empty or not higher.
     */
    private static boolean updateAvailable;

    public UpdateChecker() {
        // With checks disabled the constructor returns before scheduling the addon and language
        // pack checks or registering the join listener, so none of them run.
        if (!KingdomsConfig.MAIN.getConfig().getBoolean("updates", "check")) return;

        // Not awaiting.
        checkForUpdates().thenAcceptAsync(v -> {
            // This also runs after a failed check, because checkForUpdates turns errors into a
            // normal completion; latestVersion is then null and nothing is printed.
            sendUpdates();

            if (updateAvailable && KingdomsConfig.MAIN.getConfig().getBoolean("updates", "download")) {
                // The download goes to the path from updates.path; nothing is fetched when that
                // option is empty.
                downloadRepositoryToConfiguredPath();
            }
        });

        Kingdoms.taskScheduler().async().delayed(Duration.ofSeconds(10), () -> {
            // The repositories are read first, as the language packs' commits below; else no version is known.
            CommandAdminAddons.checkForUpdates();
            CommandAdminAddons.notifyAboutUpdates(Bukkit.getConsoleSender());
            CommandAdminLanguagePack.checkForUpdates();
            CommandAdminLanguagePack.notifyAboutUpdates(Bukkit.getConsoleSender());
        });

        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Splits a version on dots into integers, skipping every character that is neither digit nor
     * dot, so '1.20.4-beta' gives [1, 20, 4]. A requiredDigits of 0 never equals the list size
     * after an add, so it means no limit. Returns null for a dot with no digits before it, such as
     * a leading dot or '..', and for a string without digits.
     */
    private static List<Integer> parseVersion(String version, int requiredDigits) {
        int len = version.length();
        final char[] buf = new char[len];
        int size = 0;

        final List<Integer> numbers = new ArrayList<>(10);
        int prev = 0;

        for (int i = 0; i < len; i++) {
            char ch = version.charAt(i);

            if (ch == '.') {
                // prev marks where the current group starts in buf; prev at or past size means the
                // group is empty.
                if (prev >= size) return null;
                numbers.add(parseDigits(buf, prev, size));

                // Stop early once the requested count of numbers is reached.
                if (requiredDigits == numbers.size()) return numbers;

                // One slot is skipped past the dot and the dot then falls through to the non-digit
                // check, so it is never stored. For '1.20': '1' fills slot 0, the dot parses 1 and
                // sets prev and size to 2, then '2' and '0' fill slots 2 and 3.
                prev = ++size;
            }

            if (ch < '0' || ch > '9') continue;
            buf[size++] = ch;
        }

        // Adds the group after the last dot, or the only group when the string has no dot.
        if (size != 0) numbers.add(parseDigits(buf, prev, size));

        if (numbers.isEmpty()) return null;
        return numbers;
    }

    /**
     * Parses the digits of the given character array between two indices.
     *
     * @param buf   the buffer to be parsed.
     * @param start the starting index of the buffer.
     * @param size  the end index (exclusive) of the buffer.
     * @return an integer of the buffer.
     */
    private static int parseDigits(char[] buf, int start, int size) {
        // Accumulates left to right: for '2','0' the value goes 0*10+2=2, then 2*10+0=20. An empty
        // range, start equal to size, yields 0.
        int value = 0;
        for (int i = start; i < size; i++) value = value * 10 + (buf[i] - '0');
        return value;
    }

    public static String getCurrentVersion() {
        return currentVersion;
    }

    public static int getLastHttpResponseCode() {
        return lastHttpResponseCode;
    }

    /**
     * Asynchronously checks for updates.
     */
    public static CompletableFuture<Void> checkForUpdates() {
        return fetchLatestVersion()
                .thenAcceptAsync(latest -> {
                    latestVersion = latest;
                    // A null result from a failed fetch goes straight into isHigher, which returns
                    // false for it.
                    updateAvailable = isHigher(currentVersion, latest);
                }).exceptionally(ex -> {
                    // Errors from the stage above are printed and turned into a normal completion,
                    // so stages chained on this future still run.
                    ex.printStackTrace();
                    return null;
                });
    }

    public static boolean canUpdate() {
        return updateAvailable;
    }

    public static String getLatestVersion() {
        return latestVersion;
    }

    /**
     * Asynchronously sends result of {@link #checkForUpdates()}.
     */
    public static void sendUpdates() {
        // Repeats the config check so calls from outside the constructor also respect a disabled
        // option.
        if (!KingdomsConfig.MAIN.getConfig().getBoolean("updates", "check")) return;

        Kingdoms.taskScheduler().async().execute(() -> {
            // Neither message is sent after a failed check, since latestVersion is then null and
            // updateAvailable false.
            if (updateAvailable) logToConsole(updateText());
            else if (latestVersion != null) logToConsole("&2No update found &7- &8(&6v" + currentVersion + "&8)");
        });
    }

    /**
     * Notifies a joining player about the result of {@link #checkForUpdates()}.
     */
    @EventHandler
    public static void onJoinNotify(PlayerJoinEvent e) {
        Player player = e.getPlayer();

        // The permission node is built from the plugin's declared name, so it follows that name.
        if (!player.hasPermission(plugin.getName() + ".updates")) return;
        if (updateAvailable && KingdomsConfig.MAIN.getConfig().getBoolean("updates", "check")) {
            MessageHandler.sendPluginMessage(player, updateText());
        }

        // Notify them about language pack and addon updates after a delay.
        Kingdoms.taskScheduler().async().delayed(Duration.ofSeconds(10), () -> {
            CommandAdminLanguagePack.notifyAboutUpdates(player);
            CommandAdminAddons.notifyAboutUpdates(player);
        });
    }

    private static void logToConsole(@NotNull String message) {
        ConsoleCommandSender console = Bukkit.getConsoleSender();
        MessageHandler.sendPluginMessage(console, message);
    }

    public static String updateText() {
        return "&8-=-=-=-=-=-=-=-=-=-=-=-=-\n" +
                "&2There is an update available!\n" +
                "Current Version&8: &6v" + currentVersion + '\n' +
                "&2Latest Version&8: &6v" + latestVersion + '\n' +
                "&8-=-=-=-=-=-=-=-=-=-=-=-=-";
    }

    /**
     * Fetches the raw response text of the SpigotMC resource API.
     */
    @SuppressWarnings({"CharsetObjectCanBeUsed", "SpellCheckingInspection", "unused"})
    @NotNull
    public static CompletableFuture<String> fetchLatestVersionLegacy() {
        return Kingdoms.taskScheduler().async().supplyFuture(() -> {
            try {
                HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.spigotmc.org/simple/0.1/index.php?action=getResource&id=77670").openConnection();
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(2000);
                connection.setDoOutput(true);

                logToConsole("&2Checking for updates...");
                // getResponseCode sends the request; the same code then picks the error stream
                // below whenever it is not 200.
                lastHttpResponseCode = connection.getResponseCode();

                try (InputStream is = (connection.getResponseCode() != 200) ? connection.getErrorStream() : connection.getInputStream()) {
                    String reply;

                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1))) {
                        // Joins all lines with single spaces, so a multi-line reply becomes one
                        // string.
                        reply = reader.lines().collect(Collectors.joining(" "));
                    }

                    // An empty body yields null, the same result as a failed request.
                    return reply.isEmpty() ? null : reply;
                }
            } catch (Throwable ex) {
                logToConsole("&cFailed to check for updates&8: &e" + ex.getMessage() + " (internet connection problems?)");
                // Stack traces are printed only when debug is set in the main config.
                if (KingdomsConfig.MAIN.getConfig().getBoolean("debug")) ex.printStackTrace();
            }
            return null;
        }).exceptionally(ex -> {
            ex.printStackTrace();
            return null;
        });
    }

    /**
     * Fetches the latest version from the SpigotMC resource API.
     */
    public static CompletableFuture<String> fetchLatestVersion() {
        return Kingdoms.taskScheduler().async().supplyFuture(() -> {
            try {
                logToConsole("&2Checking for updates...");

                // The endpoint comes from configuration and must answer with a JSON object holding
                // a string field current_version.
                HttpURLConnection connection = (HttpURLConnection) new URL(KingdomsConfig.UPDATES_URL.getString()).openConnection();
                connection.addRequestProperty("User-Agent", "KingdomsX-Update-Checker");
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(2000);
                connection.setDoOutput(true);

                // Recorded before the body is read; for an error status getInputStream throws an
                // IOException, which the catch below turns into a null result.
                lastHttpResponseCode = connection.getResponseCode();

                // No charset is given, so the reader decodes with the platform default.
                JsonReader jr = new JsonReader(new InputStreamReader(connection.getInputStream()));
                JsonElement element = new JsonParser().parse(jr);

                // A missing field makes get return null and the following call throw, which also
                // ends in the catch.
                return element.getAsJsonObject().get("current_version").getAsString();
            } catch (Throwable ex) {
                logToConsole("&cFailed to check for updates&8: &e" + ex.getMessage() + " (internet connection problems?)");
                if (KLogger.isDebugging()) ex.printStackTrace();
            }
            return null;
        }).exceptionally(ex -> {
            ex.printStackTrace();
            return null;
        });
    }

    public static CompletableFuture<Void> downloadUpdate() {
        return Kingdoms.taskScheduler().async().runFuture(() -> {
            try {
                URL downloadLink = new URL("https://api.spiget.org/v2/resources/77670/download/");
                ReadableByteChannel rbc = Channels.newChannel(downloadLink.openStream());

                // The file goes into the plugin's data folder, named from the plugin name and
                // latestVersion, e.g. Name-1.2.3.jar.
                FileOutputStream fos = new FileOutputStream(new File(plugin.getDataFolder(), plugin.getName() + '-' + latestVersion + ".jar"));
                FileChannel channel = fos.getChannel();
                // Passing Long.MAX_VALUE as the count lets the copy run from file position 0 until
                // the download stream ends.
                channel.transferFrom(rbc, 0, Long.MAX_VALUE);
                fos.flush();
                rbc.close();
                channel.close();
                logToConsole("&2Successfully downloaded the plugin. Check the plugin folder.");
            } catch (IOException ex) {
                // Only I/O failures are caught, and they are printed without a console message.
                ex.printStackTrace();
            }
        });
    }

    /**
     * A version comparison function to properly check for updates.
     *
     * @param current current version of the plugin.
     * @param newer   newer version available.
     * @return true if the {@code newer} is higher than the {@code current}.
     * @see #checkForUpdates()
     */
    public static boolean isHigher(String current, @Nullable String newer) {
        // A null or empty newer version means no update, which covers a failed fetch.
        if (Strings.isNullOrEmpty(newer)) return false;
        // Strings equal ignoring case count as the same version without parsing.
        if (current.equalsIgnoreCase(newer)) return false;

        // A limit of 0 parses every number of the current version.
        List<Integer> currents = parseVersion(current, 0);
        if (currents == null || currents.isEmpty())
            throw new IllegalArgumentException("Cannot parse numbers of version '" + current + "' compared to: " + newer);

        // Parse at most one more number than the current version has.
        List<Integer> news = parseVersion(newer, currents.size() + 1);
        // news is never empty past this point, because parseVersion returns null instead of an
        // empty list.
        if (news == null) throw new IllegalArgumentException("Unknown newer version: " + newer);

        int maxLength = Math.max(currents.size(), news.size());
        int minLength = Math.min(currents.size(), news.size());
        final boolean dif = maxLength != minLength;

        for (int i = 0; i < maxLength; i++) {
            // When lengths differ and every shared position matched, the longer list wins only if
            // it is the newer one. Current 1.2 against 1.2.1 gives [1,2] and [1,2,1], reaches
            // index 2 and returns true, while 1.2.1 against 1.2 returns false.
            if (dif && i == minLength) {
                if (maxLength == news.size()) return true;
                return false;
            }
            int c = currents.get(i);
            int l = news.get(i);

            if (l == c) continue;

            // The first differing number decides: 1.3 against 1.2.9 returns false at index 1,
            // because 2 is below 3.
            if (l > c) return true;
            return false;
        }

        // Reached only when both lists have equal length and every number matches, such as 1.2
        // against v1.2.
        return false;
    }

    /**
     * Name of the jar in the repository.
     *
     * @return the plugin jar name.
     */
    public static String getJarName() {
        // Lowercased with Locale.ENGLISH so the name does not change with the server's default
        // locale, for example through a Turkish dotless i. downloadRepository uses this name in
        // its URL.
        return plugin.getName().toLowerCase(Locale.ENGLISH) + '-' + latestVersion + ".jar";
    }

    public static Path getDownloadPath() {
        // Read from updates.path; a null or empty value disables the configured download.
        String path = KingdomsConfig.MAIN.getConfig().getString("updates.path");
        if (Strings.isNullOrEmpty(path)) return null;

        // latest_version is replaced before version because version is a substring of it; the
        // reverse order would leave 'latest_' followed by the current version.
        path = org.renvaro.utils.string.Strings.replace(path, "latest_version", latestVersion);
        path = org.renvaro.utils.string.Strings.replace(path, "version", currentVersion);
        // Relative paths resolve inside the data folder, while Path.resolve returns an absolute
        // path unchanged.
        return plugin.getDataFolder().toPath().resolve(path);
    }

    public static CompletableFuture<Void> downloadRepositoryToConfiguredPath() {
        Path path = getDownloadPath();
        // With no path configured, the returned future is already complete and nothing is
        // downloaded.
        if (path == null) return CompletableFuture.completedFuture(null);
        return downloadRepository(path);
    }

    @Nonnull
    public static CompletableFuture<Void> downloadRepository(Path path) {
        return Kingdoms.taskScheduler().async().runFuture(() -> {
            try {
                // latestVersion appears twice in the artifact URL: as the directory and inside the
                // jar name from getJarName.
                URL downloadLink = new URL("https://repo1.maven.org/maven2/com/example/kingdoms/" + latestVersion + '/' + getJarName());
                ReadableByteChannel inputChannel = Channels.newChannel(downloadLink.openStream());

                // Creates missing parent folders, so the configured path may point into new
                // directories.
                Files.createDirectories(path.getParent());
                // TRUNCATE_EXISTING makes a new download replace any older file at the same path.
                FileChannel outChannel = FileChannel.open(path,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.WRITE,
                        StandardOpenOption.TRUNCATE_EXISTING
                );

                // The count caps the copy at Integer.MAX_VALUE bytes, written from the start of
                // the file.
                outChannel.transferFrom(inputChannel, 0, Integer.MAX_VALUE);
                outChannel.close();
                inputChannel.close();

                logToConsole("&2Successfully downloaded the plugin to&8: &6" + path.toAbsolutePath());

            } catch (IOException ex) {
                logToConsole("&4Failed to download the plugin&8:");
                // openStream reports an HTTP 404 as FileNotFoundException, which here means the
                // repository has no artifact for that version.
                if (ex instanceof FileNotFoundException) {
                    logToConsole("&cCannot find the version &e" + latestVersion + " &cin the repository.");
                } else {
                    ex.printStackTrace();
                }
            }
        });
    }
}
