/*
 * Process-wide holder of the video file list, created once when the class loads.
 */
package app.core.common.helpers.utils.lists;

/**
 * The local video files.
 */
public final class VideoFilesHolder extends FilesHolder {
    private static final VideoFilesHolder INSTANCE = new VideoFilesHolder();

    public static VideoFilesHolder getInstance() {
        return INSTANCE;
    }
}
