package tv.ralrorix.lib.widget.filefilter.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of a scan and its files.
 */
public class Directory<T> {
    private final List<T> files = new ArrayList<>();

    public List<T> getFiles() {
        return files;
    }
}
