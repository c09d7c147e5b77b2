package tv.ralrorix.lib.widget.filefilter.callback;

import java.util.List;

import tv.ralrorix.lib.widget.filefilter.entity.Directory;

/**
 * Receives the files of a scan, grouped by folder.
 */
public interface FilterResultCallback<T> {
    void onResult(List<Directory<T>> directories);
}
