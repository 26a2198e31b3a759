package org.renvaro.main.verifier;

import java.io.File;

/**
 * Tells where a plug-in's jar really is. Paper loads a remapped copy of a plug-in jar from
 * {@code plugins/.paper-remapped/}, so the file of a plug-in loaded there is that copy and the jar
 * of the same name in the plug-ins folder is the real one.
 */
public final class JarVerifierDecoder {
    private static final String PAPER_REMAPPED_FOLDER = ".paper-remapped";

    private JarVerifierDecoder() {
    }

    /**
     * Whether the jar is a copy in Paper's remapped folder (or one of its sub-folders).
     */
    public static boolean isPaperRemapped(File jar) {
        return getRemappedFolder(jar) != null;
    }

    /**
     * The jar in the plug-ins folder that a remapped copy was made from; the jar itself when it isn't a copy.
     */
    public static File getRealPluginFile(File jar) {
        File remappedFolder = getRemappedFolder(jar);
        if (remappedFolder == null) return jar;
        // plugins/.paper-remapped/x/a.jar gives plugins/a.jar: the name is kept and any
        // sub-folders under the remapped folder are dropped.
        return new File(remappedFolder.getParentFile(), jar.getName());
    }

    private static File getRemappedFolder(File jar) {
        // Climbs from the jar's folder up to the filesystem root. The absolute path gives a
        // relative jar path parents to climb.
        for (File folder = jar.getAbsoluteFile().getParentFile(); folder != null; folder = folder.getParentFile()) {
            // The matching folder nearest the jar is used.
            if (folder.getName().equals(PAPER_REMAPPED_FOLDER)) return folder;
        }
        return null;
    }
}
