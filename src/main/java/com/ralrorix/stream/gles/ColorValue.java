/*
 * Holds a single color constant, BLUE, as a packed int.
 */
package com.ralrorix.stream.gles;

public class ColorValue {

    public static final int BLUE = 0xFF0099FF;
}
