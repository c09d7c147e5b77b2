/*
 * Java binding for a RenderScript script named rgba_avg, with three allocation globals gIn0 to
 * gIn2, unsigned 32-bit width and height globals, and the avg_rgba kernel. Setters are
 * synchronized, push the value into the script and cache it, and getters return only the cached
 * copy. forEach_avg_rgba checks that its input element is compatible with U8_4 before launching
 * the kernel with no output allocation.
 */
package com.ralrorix.stream.rs;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.ScriptC;

public class ScriptC_rgba_avg extends ScriptC {
    /**
     * One 4-byte packer shared by set_width and set_height; both are synchronized on this object,
     * so only one of them refills it at a time.
     */
    private FieldPacker __rs_fp_U32;
    private FieldPacker __rs_fp_ALLOCATION;
    private final static int mExportVarIdx_gIn0 = 0;
    private android.renderscript.Allocation mExportVar_gIn0;
    private final static int mExportVarIdx_gIn1 = 1;
    private android.renderscript.Allocation mExportVar_gIn1;
    private final static int mExportVarIdx_gIn2 = 2;
    private android.renderscript.Allocation mExportVar_gIn2;
    private final static int mExportVarIdx_width = 3;
    private long mExportVar_width;
    private final static int mExportVarIdx_height = 4;
    private long mExportVar_height;
    private final static int mExportForEachIdx_avg_rgba = 1;
    /**
     * Loads the bitcode for rgba_avg and builds the Element descriptors; the U8_4 descriptor is
     * the one forEach_avg_rgba checks input against.
     */
    public ScriptC_rgba_avg(android.renderscript.RenderScript rs) {
        super(rs, __rs_resource_name, rgba_avgBitCode.getBitCode32(), rgba_avgBitCode.getBitCode64());
        __ALLOCATION = android.renderscript.Element.ALLOCATION(rs);
        __U32 = android.renderscript.Element.U32(rs);
        __U8_4 = android.renderscript.Element.U8_4(rs);
    }
    private Element __ALLOCATION;
    private Element __U32;
    private Element __U8_4;
    private final static String __rs_resource_name = "rgba_avg";
    /**
     * Binds the allocation to slot 0 by reference and caches it for get_gIn0.
     */
    public synchronized void set_gIn0(Allocation v) {
        setVar(mExportVarIdx_gIn0, v);
        mExportVar_gIn0 = v;
    }

    public Allocation get_gIn0() {
        return mExportVar_gIn0;
    }

    public FieldID getFieldID_gIn0() {
        return createFieldID(mExportVarIdx_gIn0, null);
    }

    public synchronized void set_gIn1(Allocation v) {
        setVar(mExportVarIdx_gIn1, v);
        mExportVar_gIn1 = v;
    }

    public Allocation get_gIn1() {
        return mExportVar_gIn1;
    }

    public FieldID getFieldID_gIn1() {
        return createFieldID(mExportVarIdx_gIn1, null);
    }

    public synchronized void set_gIn2(Allocation v) {
        setVar(mExportVarIdx_gIn2, v);
        mExportVar_gIn2 = v;
    }

    public Allocation get_gIn2() {
        return mExportVar_gIn2;
    }

    public FieldID getFieldID_gIn2() {
        return createFieldID(mExportVarIdx_gIn2, null);
    }

    /**
     * Reuses the packer by resetting it instead of allocating; for example set_width(1920) writes
     * 1920 as four unsigned bytes and pushes them to slot 3, and values above 4294967295 cannot be
     * represented.
     */
    public synchronized void set_width(long v) {
        if (__rs_fp_U32!= null) {
            __rs_fp_U32.reset();
        } else {
            __rs_fp_U32 = new FieldPacker(4);
        }
        __rs_fp_U32.addU32(v);
        setVar(mExportVarIdx_width, __rs_fp_U32);
        mExportVar_width = v;
    }

    public long get_width() {
        return mExportVar_width;
    }

    public FieldID getFieldID_width() {
        return createFieldID(mExportVarIdx_width, null);
    }

    /**
     * Same packing path as set_width, targeting slot 4.
     */
    public synchronized void set_height(long v) {
        if (__rs_fp_U32!= null) {
            __rs_fp_U32.reset();
        } else {
            __rs_fp_U32 = new FieldPacker(4);
        }
        __rs_fp_U32.addU32(v);
        setVar(mExportVarIdx_height, __rs_fp_U32);
        mExportVar_height = v;
    }

    public long get_height() {
        return mExportVar_height;
    }

    public FieldID getFieldID_height() {
        return createFieldID(mExportVarIdx_height, null);
    }

    /**
     * Produces a KernelID for avg_rgba, for use when building a ScriptGroup.
     */
    public KernelID getKernelID_avg_rgba() {
        return createKernelID(mExportForEachIdx_avg_rgba, 58, null, null);
    }

    public void forEach_avg_rgba(Allocation ain) {
        forEach_avg_rgba(ain, null);
    }

    /**
     * Throws RSRuntimeException if ain's element is not compatible with U8_4; a null sc processes
     * the whole allocation.
     */
    public void forEach_avg_rgba(Allocation ain, android.renderscript.Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_avg_rgba, (Allocation) null, ain, null, sc);
    }
}
