package com.ralrorix.stream.gles

import java.nio.FloatBuffer

/**
 * Base class for stuff we like to draw.
 */
open class  Drawable2d {

    private val mPrefab: Prefab?

    /**
     * Returns the array of vertices.
     *
     *
     * To avoid allocations, this returns internal state.  The caller must not modify it.
     */
    var vertexArray: FloatBuffer? = null
        private set

    /**
     * Returns the array of texture coordinates.
     *
     *
     * To avoid allocations, this returns internal state.  The caller must not modify it.
     */
    open var texCoordArray: FloatBuffer? = null
    /**
     * Returns the number of position coordinates per vertex.
     */
    var coordsPerVertex: Int = 0
    /**
     * Returns the width, in bytes, of the data for each vertex.
     */
    var vertexStride: Int = 0
    /**
     * Returns the width, in bytes, of the data for each texture coordinate.
     */
    val texCoordStride: Int
    /**
     * Returns the number of vertices stored in the vertex array.
     */
    var vertexCount: Int = 0

    init {
        // Fixed at 8 bytes (two floats) for every prefab, even POINT, which has no texture
        // coordinates.
        texCoordStride = SIZEOF_FLOAT * 2
    }

    enum class Prefab {
        POINT, TRIANGLE, RECTANGLE, FULL_RECTANGLE, RECTANGLE_CROP, RECTANGLE_2D, RECTANGLE_CROP_Q, RECTANGLE_CROP_Y
    }

    constructor(mPrefab: Prefab?, texRotation: Int = 0) {
        this.mPrefab = mPrefab
        // A null prefab reaches the else branch and throws, so a constructed object always has a
        // prefab.
        when (this.mPrefab) {
            Prefab.POINT -> {
                vertexArray = POINT_BUF
                // POINT_COORDS has three floats, so one float per vertex yields a count of three.
                // No texture array is set, so texCoordArray stays null.
                coordsPerVertex = 1
                vertexStride = coordsPerVertex * SIZEOF_FLOAT
                vertexCount = POINT_COORDS.size / coordsPerVertex
            }

            Prefab.TRIANGLE -> {  // 单位边长为1的等边三角形;
                vertexArray = TRIANGLE_BUF
                texCoordArray = TRIANGLE_TEX_BUF
                coordsPerVertex = 2
                vertexStride = coordsPerVertex * SIZEOF_FLOAT
                vertexCount = TRIANGLE_COORDS.size / coordsPerVertex
            }

            Prefab.RECTANGLE -> {  // 矩形;
                vertexArray = RECTANGLE_BUF
                // Rotations other than 0, 90, 180 or 270 fall back to the unrotated coordinates.
                when (texRotation) {
                    0 -> texCoordArray = RECTANGLE_TEX_BUF
                    90 -> texCoordArray = RECTANGLE_TEX_BUF_90
                    180 -> texCoordArray = RECTANGLE_TEX_BUF_180
                    270 -> texCoordArray = RECTANGLE_TEX_BUF_270
                    else -> texCoordArray = RECTANGLE_TEX_BUF
                }
                coordsPerVertex = 2
                vertexStride = coordsPerVertex * SIZEOF_FLOAT
                // Eight floats at two per vertex give four vertices.
                vertexCount = RECTANGLE_COORDS.size / coordsPerVertex
            }

            Prefab.RECTANGLE_CROP -> {
                vertexArray = RECTANGLE_BUF
                texCoordArray = RECTANGLE_TEX_CROP_BUF
                coordsPerVertex = 2
                vertexStride = coordsPerVertex * SIZEOF_FLOAT
                vertexCount = RECTANGLE_COORDS.size / coordsPerVertex
            }

            Prefab.RECTANGLE_CROP_Q -> {
                vertexArray = RECTANGLE_BUF
                // Only 90 has a rotated variant; 180 and 270 use the unrotated crop coordinates.
                if(texRotation == 90){
                    texCoordArray = RECTANGLE_TEX_CROP_Q_BUF_90
                }else{
                    texCoordArray = RECTANGLE_TEX_CROP_Q_BUF
                }
                coordsPerVertex = 2
                vertexStride = coordsPerVertex * SIZEOF_FLOAT
                vertexCount = RECTANGLE_COORDS.size / coordsPerVertex
            }

            Prefab.RECTANGLE_CROP_Y -> {
                vertexArray = RECTANGLE_BUF
                // Only 90 has a rotated variant; 180 and 270 use the unrotated crop coordinates.
                if(texRotation == 90){
                    texCoordArray = RECTANGLE_TEX_CROP_Y_BUF_90
                }else{
                    texCoordArray = RECTANGLE_TEX_CROP_Y_BUF
                }
                coordsPerVertex = 2
                vertexStride = coordsPerVertex * SIZEOF_FLOAT
                vertexCount = RECTANGLE_COORDS.size / coordsPerVertex
            }

            Prefab.RECTANGLE_2D -> {
                vertexArray = RECTANGLE_BUF
                // The half-size RECTANGLE vertices paired with the full-rectangle texture
                // orientation rather than RECTANGLE's own.
                texCoordArray = FULL_RECTANGLE_TEX_BUF
                coordsPerVertex = 2
                vertexStride = coordsPerVertex * SIZEOF_FLOAT
                vertexCount = RECTANGLE_COORDS.size / coordsPerVertex
            }

            Prefab.FULL_RECTANGLE -> {
                vertexArray = FULL_RECTANGLE_BUF
                when (texRotation) {
                    // Unlike the other prefabs, each instance gets its own texture buffer here
                    // instead of the shared FULL_RECTANGLE_TEX_BUF constants.
                    0 -> texCoordArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS)
                    90 -> texCoordArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS_90)
                    180 -> texCoordArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS_180)
                    270 -> texCoordArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS_270)
                    else -> texCoordArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS)
                }
                coordsPerVertex = 2
                vertexStride = coordsPerVertex * SIZEOF_FLOAT
                vertexCount = FULL_RECTANGLE_COORDS.size / coordsPerVertex
            }

            else -> throw RuntimeException("Unknown shape " + this.mPrefab)
        }
    }

    /**
     * 剪切矩形的纹理坐标数组
     * @param clipX 输入的剪切的矩形左上角X坐标
     * @param clipY 输入的剪切的矩形左上角Y坐标
     * @param clipWidth 输入的剪切的矩形宽度
     * @param clipHeight 的剪切的矩形高度
     */
    fun cropTexCoordArray(
        width: Int, height: Int, clipX: Int, clipY: Int,
        clipWidth: Int, clipHeight: Int
    ) {
        // Dividing by the full frame size turns pixel edges into 0..1 texture units, e.g.
        // 1920x1080 with clip (0, 0, 960, 540) gives x1=0, y1=0, x2=0.5, y2=0.5. A zero width or
        // height gives Infinity or NaN here rather than an exception.
        val x1 = clipX / width.toFloat()
        val y1 = clipY / height.toFloat()

        val x2 = (clipX + clipWidth) / width.toFloat()
        val y2 = (clipY + clipHeight) / height.toFloat()

        // Same corner order and orientation as FULL_RECTANGLE_TEX_COORDS, where v runs up from the
        // bottom, so the clip's top edge (y1) lands on the top vertices as 1 - y1.
        val rectangle_tex_coords = floatArrayOf(
            x1, 1f - y2,
            x2, 1f - y2,
            x1, 1f - y1,
            x2, 1f - y1
        )

        // A new buffer replaces the reference, so the shared prefab buffer this instance held is
        // left untouched.
        texCoordArray = GlUtil.createFloatBuffer(rectangle_tex_coords)
    }

    /**
     * 翻转Y坐标
     */
    private fun flipTexV(rectangle_tex_coords: FloatArray) {
        // The odd indices are the v components of the four corners.
        rectangle_tex_coords[1] = flip(rectangle_tex_coords[1])
        rectangle_tex_coords[3] = flip(rectangle_tex_coords[3])
        rectangle_tex_coords[5] = flip(rectangle_tex_coords[5])
        rectangle_tex_coords[7] = flip(rectangle_tex_coords[7])
    }

    /**
     * 翻转X坐标
     */
    private fun flipTexH(rectangle_tex_coords: FloatArray) {
        // The even indices are the u components of the four corners.
        rectangle_tex_coords[0] = flip(rectangle_tex_coords[0])
        rectangle_tex_coords[2] = flip(rectangle_tex_coords[2])
        rectangle_tex_coords[4] = flip(rectangle_tex_coords[4])
        rectangle_tex_coords[6] = flip(rectangle_tex_coords[6])
    }

    /**
     * 翻转
     */
    private fun flip(f: Float): Float {
        // Only an exact 0.0 becomes 1.0; every other value, including cropped values like 0.5,
        // becomes 0.0, so this is only correct on arrays holding 0 and 1.
        return if (f == 0.0f) 1.0f else 0.0f
    }

    override fun toString(): String {
        return if (mPrefab != null) "[Drawable2d: $mPrefab]" else "[Drawable2d: ...]"
    }

    /**
     * The buffers below are shared by every instance using the same prefab, which is why callers
     * must not modify them.
     */
    companion object {

        /**
         * Bytes in a Java float, used to turn coordinate counts into byte strides.
         */
        val SIZEOF_FLOAT: Int = 4

        /**
         * A "full" square, extending from -1 to +1 in both dimensions.  When the model/view/projection
         * matrix is identity, this will exactly cover the viewport.
         *
         *
         * The texture coordinates are Y-inverted relative to RECTANGLE.  (This seems to work out
         * right with external textures from SurfaceTexture.)
         */
        val FULL_RECTANGLE_COORDS = floatArrayOf(
            -1.0f, -1.0f,   // 0 bottom left
            1.0f, -1.0f,   // 1 bottom right
            -1.0f, 1.0f,   // 2 top left
            1.0f, 1.0f    // 3 top right

        )




        private val FULL_RECTANGLE_TEX_COORDS = floatArrayOf(
            0.0f, 0.0f,     // 0 bottom left
            1.0f, 0.0f,     // 1 bottom right
            0.0f, 1.0f,     // 2 top left
            1.0f, 1.0f      // 3 top right
        )

        private val FULL_RECTANGLE_TEX_COORDS_90 = floatArrayOf(
            0f, 1.0f,     // 0 bottom left
            0f, 0f,     // 1 bottom right
            1.0f, 1.0f,     // 2 top left
            1.0f, 0f     // 3 top right
        )


        private val FULL_RECTANGLE_TEX_COORDS_180 = floatArrayOf(
            1.0f, 1.0f,     // 0 bottom left
            0.0f, 1.0f,     // 1 bottom right
            1.0f, 0.0f,     // 2 top left
            0.0f, 0.0f      // 3 top right
        )

        private val FULL_RECTANGLE_TEX_COORDS_270 = floatArrayOf(
            1.0f, 0.0f,     // 0 bottom left
            1.0f, 1.0f,     // 1 bottom right
            0.0f, 0.0f,     // 2 top left
            0.0f, 1.0f      // 3 top right
        )

        private val FULL_RECTANGLE_BUF: FloatBuffer = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS)

        private val FULL_RECTANGLE_TEX_BUF: FloatBuffer = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS)
        private val FULL_RECTANGLE_TEX_BUF_90: FloatBuffer =
            GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS_90)
        private val FULL_RECTANGLE_TEX_BUF_180: FloatBuffer =
            GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS_180)
        private val FULL_RECTANGLE_TEX_BUF_270: FloatBuffer =
            GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS_270)


        private val POINT_COORDS = floatArrayOf(0.0f, 0.0f, -0.0f)

        private val POINT_BUF: FloatBuffer = GlUtil.createFloatBuffer(POINT_COORDS)

        /**
         * Simple equilateral triangle (1.0 per side).  Centered on (0,0).
         */
        private val TRIANGLE_COORDS = floatArrayOf(
             0.0f, 0.577350269f,   // 0 top
             -0.5f, -0.288675135f,   // 1 bottom left
             0.5f, -0.288675135f     // 2 bottom right
        )
        private val TRIANGLE_BUF: FloatBuffer = GlUtil.createFloatBuffer(TRIANGLE_COORDS)

        /**
         * The top vertex gets v=0, so v grows downward like RECTANGLE_TEX_COORDS.
         */
        private val TRIANGLE_TEX_COORDS = floatArrayOf(
            0.5f, 0.0f,     // 0 top
            0.0f, 1.0f,     // 1 bottom left
            1.0f, 1.0f      // 2 bottom right
        )
        private val TRIANGLE_TEX_BUF: FloatBuffer = GlUtil.createFloatBuffer(TRIANGLE_TEX_COORDS)

        private val RECTANGLE_COORDS = floatArrayOf(
            -0.5f, -0.5f,   // 0 bottom left
            0.5f, -0.5f,   // 1 bottom right
            -0.5f, 0.5f,   // 2 top left
            0.5f, 0.5f    // 3 top right
        )

        // 默认加载全屏幕纹理(0,0)
        private val RECTANGLE_TEX_COORDS = floatArrayOf(
            0.0f, 1.0f,     // 0 bottom left
            1.0f, 1.0f,     // 1 bottom right
            0.0f, 0.0f,     // 2 top left
            1.0f, 0.0f      // 3 top right
        )
        private val RECTANGLE_TEX_COORDS_90 = floatArrayOf(
            1.0f, 1.0f,     // 0 bottom left
            1.0f, 0.0f,     // 1 bottom right
            0.0f, 1.0f,     // 2 top left
            0.0f, 0.0f      // 3 top right
        )
        private val RECTANGLE_TEX_COORDS_180 = floatArrayOf(
            1.0f, 0.0f,     // 0 bottom left
            0.0f, 0.0f,     // 1 bottom right
            1.0f, 1.0f,     // 2 top left
            0.0f, 1.0f      // 3 top right
        )
        private val RECTANGLE_TEX_COORDS_270 = floatArrayOf(
            0.0f, 0.0f,     // 0 bottom left
            0.0f, 1.0f,     // 1 bottom right
            1.0f, 0.0f,     // 2 top left
            1.0f, 1.0f      // 3 top right
        )

        private val RECTANGLE_TEX_CROP_COORDS = floatArrayOf(
            0.0f, 0.8628472f,
            0.9947917f, 0.8628472f,
            0.0f, 0.034722224f,
            0.9947917f, 0.034722224f)

        private val RECTANGLE_TEX_CROP_COORDS_Q = floatArrayOf(
            0.0f, 0.8298611f,
            0.9652778f, 0.8298611f,
            0.0f, 0.09201389f,
            0.9652778f, 0.09201389f)

        /**
         * Each corner takes the coordinate of a neighbouring corner in
         * RECTANGLE_TEX_CROP_COORDS_Q; the values themselves are unchanged.
         */
        private val RECTANGLE_TEX_CROP_COORDS_Q_90 = floatArrayOf(
                0.9652778f, 0.8298611f,
                0.9652778f, 0.09201389f,
                0.0f, 0.8298611f,
                0.0f, 0.09201389f)

        private val RECTANGLE_TEX_CROP_COORDS_Y = floatArrayOf(
                0.008680556f, 0.8211806f,
                1.0f, 0.8211806f,
                0.008680556f, 0.0f,
                1.0f, 0.0f)

        /**
         * Each corner takes the coordinate of a neighbouring corner in
         * RECTANGLE_TEX_CROP_COORDS_Y; the values themselves are unchanged.
         */
        private val RECTANGLE_TEX_CROP_COORDS_Y_90 = floatArrayOf(
                1.0f, 0.8211806f,
                1.0f, 0.0f,
                0.008680556f, 0.8211806f,
                0.008680556f, 0.0f)


        private val RECTANGLE_BUF: FloatBuffer = GlUtil.createFloatBuffer(RECTANGLE_COORDS)
        private val RECTANGLE_TEX_BUF: FloatBuffer = GlUtil.createFloatBuffer(RECTANGLE_TEX_COORDS)
        private val RECTANGLE_TEX_BUF_90: FloatBuffer =
            GlUtil.createFloatBuffer(RECTANGLE_TEX_COORDS_90)
        private val RECTANGLE_TEX_BUF_180: FloatBuffer =
            GlUtil.createFloatBuffer(RECTANGLE_TEX_COORDS_180)
        private val RECTANGLE_TEX_BUF_270: FloatBuffer =
                GlUtil.createFloatBuffer(RECTANGLE_TEX_COORDS_270)

        private val RECTANGLE_TEX_CROP_BUF: FloatBuffer = GlUtil.createFloatBuffer(RECTANGLE_TEX_CROP_COORDS)
        private val RECTANGLE_TEX_CROP_Q_BUF: FloatBuffer = GlUtil.createFloatBuffer(RECTANGLE_TEX_CROP_COORDS_Q)
        private val RECTANGLE_TEX_CROP_Y_BUF: FloatBuffer = GlUtil.createFloatBuffer(RECTANGLE_TEX_CROP_COORDS_Y)

        private val RECTANGLE_TEX_CROP_Q_BUF_90: FloatBuffer = GlUtil.createFloatBuffer(RECTANGLE_TEX_CROP_COORDS_Q_90)
        private val RECTANGLE_TEX_CROP_Y_BUF_90: FloatBuffer = GlUtil.createFloatBuffer(RECTANGLE_TEX_CROP_COORDS_Y_90)
    }
}
