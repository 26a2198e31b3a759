package org.renvaro.utils.internal.uuid;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import org.renvaro.utils.internal.MalformedUUIDException;

/**
 * UUID helpers that avoid the regex and substring work of {@link UUID#fromString(String)}.
 */
public final class FastUUID {
    private static final int UUID_LENGTH = 36;

    private FastUUID() {
    }

    /**
     * Parses the canonical 36 character form, e.g. {@code 123e4567-e89b-12d3-a456-426614174000}, in
     * either letter case.
     *
     * @throws MalformedUUIDException if the text has another length, misplaced dashes or a
     *                                character that is not a hexadecimal digit.
     */
    public static UUID fromString(CharSequence uuid) {
        try {
            // The length is checked first, so every charAt below stays in range.
            if (uuid.length() != UUID_LENGTH) throw new IllegalArgumentException("Expected " + UUID_LENGTH + " characters but got " + uuid.length());
            if (uuid.charAt(8) != '-' || uuid.charAt(13) != '-' || uuid.charAt(18) != '-' || uuid.charAt(23) != '-')
                throw new IllegalArgumentException("Dashes are not at positions 8, 13, 18 and 23");

            // 8, 4 and 4 hex digits fill 32 + 16 + 16 bits: 123e4567, e89b and 12d3 give
            // 0x123e4567e89b12d3.
            long most = parseHex(uuid, 0, 8) << 32 | parseHex(uuid, 9, 13) << 16 | parseHex(uuid, 14, 18);
            // 4 and 12 digits fill the low 16 + 48 bits.
            long least = parseHex(uuid, 19, 23) << 48 | parseHex(uuid, 24, 36);
            return new UUID(most, least);
        } catch (IllegalArgumentException ex) {
            throw new MalformedUUIDException(uuid, ex);
        }
    }

    private static long parseHex(CharSequence str, int from, int to) {
        long result = 0;
        for (int i = from; i < to; i++) {
            // Character.digit also accepts non-ASCII digits and fullwidth letters A to F.
            int digit = Character.digit(str.charAt(i), 16);
            if (digit == -1) throw new IllegalArgumentException("Not a hexadecimal digit at index " + i + ": " + str.charAt(i));
            // At most 12 digits, 48 bits, are shifted in, so the long cannot overflow.
            result = (result << 4) | digit;
        }
        return result;
    }

    public static boolean equals(UUID first, UUID second) {
        // The same reference, including both null, is equal. A single null is not.
        if (first == second) return true;
        if (first == null || second == null) return false;
        return first.getMostSignificantBits() == second.getMostSignificantBits() &&
                first.getLeastSignificantBits() == second.getLeastSignificantBits();
    }

    /**
     * A random (version 4) UUID whose bits are mixed with the hash of the given name, drawn again
     * as long as {@code exists} reports it as taken.
     *
     * @param name   the name of the object that gets the ID, may be null.
     * @param exists whether an ID is already in use.
     */
    public static UUID uniqueRandomUUID(String name, Predicate<UUID> exists) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        long nameHash = Objects.hashCode(name);
        UUID id;
        do {
            // A null name hashes to 0 and leaves the random bits as drawn. The int hash is sign
            // extended, so a negative hash also flips the upper 32 bits of least.
            long most = random.nextLong() ^ (nameHash << 32);
            long least = random.nextLong() ^ nameHash;
            // Version 4 and the IETF variant, like UUID.randomUUID().
            most = (most & ~0xF000L) | 0x4000L;
            // Clears the top two bits and sets the highest, giving the variant bits 10.
            least = (least & 0x3FFFFFFFFFFFFFFFL) | 0x8000000000000000L;
            id = new UUID(most, least);
        } while (exists.test(id));
        return id;
    }
}
