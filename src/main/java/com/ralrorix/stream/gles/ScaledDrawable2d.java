package com.ralrorix.stream.gles;

/**
 * A {@link Drawable2d} prefab that a sprite scales to the size of the item it shows.
 */
public class ScaledDrawable2d extends Drawable2d {

    public ScaledDrawable2d(Prefab shape) {
        super(shape, 0);
    }

    public ScaledDrawable2d(Prefab shape, int texRotation) {
        super(shape, texRotation);
    }
}
