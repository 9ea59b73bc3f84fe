/*
 * Process-wide holder of the audio file list, created once when the class loads.
 */
package app.core.common.helpers.utils.lists;

/**
 * The local audio files.
 */
public final class AudioFilesHolder extends FilesHolder {
    private static final AudioFilesHolder INSTANCE = new AudioFilesHolder();

    public static AudioFilesHolder getInstance() {
        return INSTANCE;
    }
}
