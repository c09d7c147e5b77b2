/*
 * Holds one image's path, size, a URL and two separate flags. Identity depends only on the path,
 * so a list or set treats two objects with the same path as one image whatever their flags or
 * size.
 */
package tv.ralrorix.lib.widget.filefilter.entity;

/**
 * An image found on the device's storage; two are equal when their paths are.
 */
public class ImageFile {
    private String path;
    private long size;
    private String originalUrl;
    private boolean checked;
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // A null path makes the object equal to nothing, not even itself.
        return o instanceof ImageFile && path != null && path.equals(((ImageFile) o).path);
    }

    @Override
    public int hashCode() {
        // Equal objects share a non-null path and so share a hash; a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
