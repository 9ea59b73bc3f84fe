/*
 * Holds a file list by reference, starting empty: getList returns the stored list itself, and
 * setList swaps in another.
 */
package app.core.common.helpers.utils.lists;

import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The local files of one kind that the local player plays through.
 */
public class FilesHolder {
    private List<FileModel> list = new ArrayList<>();

    public List<FileModel> getList() {
        return list;
    }

    public void setList(List<FileModel> list) {
        this.list = list;
    }
}
