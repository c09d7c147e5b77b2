/*
 * Java binding for a RenderScript script loaded from 32- and 64-bit bitcode under the resource
 * name rgbtonv21. Each exported global has an index constant, a cached Java copy, a synchronized
 * setter that pushes the value into the script, a getter that returns only the cached copy, and a
 * FieldID accessor. The invokable setup function and the convertRGBToYUV kernel are reached
 * through their own index constants, and the kernel launches over an input allocation whose
 * element must be compatible with U8_2.
 */
package com.ralrorix.stream.rs;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Float3;
import android.renderscript.Long2;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

/**
 * RGB转NV21的rs脚本封装
 */
public class ScriptC_RGBToNV21 extends ScriptC {

    /**
     * These indices select entries in the compiled script's export tables, so they must match the
     * bitcode supplied by RGBToNV21BitCode.
     */
    private final static int mExportForEachIdx_convertRGBToYUV = 1;
    private final static int mExportFuncIdx_setup = 0;

    /**
     * Calls the script's exported function at index 0 with no arguments.
     */
    public void invoke_setup() {
        invoke(mExportFuncIdx_setup);
    }


    /**
     * Element descriptors built once in the constructor and used to type setVar packets and check
     * kernel input.
     */
    private Element __ALLOCATION;
    private Element __F32_3;
    private Element __U32_2;
    private Element __U8_2;

    //导出变量
    private final static int mExportVarIdx_y_transform = 0;
    private Float3 mExportVar_y_transform;
    private final static int mExportVarIdx_cb_transform = 1;
    private Float3 mExportVar_cb_transform;
    private final static int mExportVarIdx_cr_transform = 2;
    private Float3 mExportVar_cr_transform;
    private final static int mExportVarIdx_rgb_alloc = 3;
    private Allocation mExportVar_rgb_alloc;
    private final static int mExportVarIdx_y_alloc = 4;
    private Allocation mExportVar_y_alloc;
    private final static int mExportVarIdx_size = 5;
    private Long2 mExportVar_size;

    /**
     * Caches v, then packs three floats into a 16-byte FieldPacker, since a RenderScript float3 is
     * padded to four floats; the dimension array {1} marks a single value.
     */
    public synchronized void set_y_transform(Float3 v) {
        mExportVar_y_transform = v;
        FieldPacker fp = new FieldPacker(4*4);
        fp.addF32(v);
        setVar(mExportVarIdx_y_transform, fp, __F32_3, new int[] {1});
    }

    /**
     * Returns the last value passed to the setter, or null if none was set; nothing is read back
     * from the script.
     */
    public Float3 get_y_transform() {
        return mExportVar_y_transform;
    }

    public FieldID getFieldID_y_transform() {
        return createFieldID(mExportVarIdx_y_transform, null);
    }

    public synchronized void set_cb_transform(Float3 v) {
        mExportVar_cb_transform = v;
        FieldPacker fp = new FieldPacker(4*4);
        fp.addF32(v);
        setVar(mExportVarIdx_cb_transform, fp, __F32_3, new int[] {1});
    }

    public Float3 get_cb_transform() {
        return mExportVar_cb_transform;
    }

    public FieldID getFieldID_cb_transform() {
        return createFieldID(mExportVarIdx_cb_transform, null);
    }

    public synchronized void set_cr_transform(Float3 v) {
        mExportVar_cr_transform = v;
        FieldPacker fp = new FieldPacker(4*4);
        fp.addF32(v);
        setVar(mExportVarIdx_cr_transform, fp, __F32_3, new int[] {1});
    }

    public Float3 get_cr_transform() {
        return mExportVar_cr_transform;
    }

    public FieldID getFieldID_cr_transform() {
        return createFieldID(mExportVarIdx_cr_transform, null);
    }

    /**
     * Allocations are bound by reference through setVar, so no FieldPacker is needed.
     */
    public synchronized void set_rgb_alloc(Allocation v) {
        setVar(mExportVarIdx_rgb_alloc, v);
        mExportVar_rgb_alloc = v;
    }

    public Allocation get_rgb_alloc() {
        return mExportVar_rgb_alloc;
    }

    public FieldID getFieldID_rgb_alloc() {
        return createFieldID(mExportVarIdx_rgb_alloc, null);
    }

    public synchronized void set_y_alloc(Allocation v) {
        setVar(mExportVarIdx_y_alloc, v);
        mExportVar_y_alloc = v;
    }

    public Allocation get_y_alloc() {
        return mExportVar_y_alloc;
    }

    public FieldID getFieldID_y_alloc() {
        return createFieldID(mExportVarIdx_y_alloc, null);
    }

    /**
     * Packs both components as unsigned 32-bit values into 8 bytes; Long2 holds them because Java
     * has no unsigned int, so each should stay within 0 to 4294967295.
     */
    public synchronized void set_size(Long2 v) {
        mExportVar_size = v;
        FieldPacker fp = new FieldPacker(2*4);
        fp.addU32(v);
        setVar(mExportVarIdx_size, fp, __U32_2, new int[] {1});
    }

    public Long2 get_size() {
        return mExportVar_size;
    }

    public FieldID getFieldID_size() {
        return createFieldID(mExportVarIdx_size, null);
    }

    /**
     * Produces a KernelID for the convertRGBToYUV kernel, for use when building a ScriptGroup.
     */
    public KernelID getKernelID_convertRGBToYUV() {
        return createKernelID(mExportForEachIdx_convertRGBToYUV, 58, null, null);
    }

    /**
     * A null LaunchOptions runs the kernel over the whole input allocation.
     */
    public void forEach_convertRGBToYUV(Allocation ain) {
        forEach_convertRGBToYUV(ain, null);
    }

    /**
     * Throws RSRuntimeException before launch if ain's element is not compatible with U8_2; the
     * output allocation passed to forEach is null, so the kernel takes only an input.
     */
    public void forEach_convertRGBToYUV(Allocation ain, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_2)) {
            throw new RSRuntimeException("Type mismatch with U8_2!");
        }
        forEach(mExportForEachIdx_convertRGBToYUV, (Allocation) null, ain, null, sc);
    }

    /**
     * Loads the bitcode and creates the Element descriptors that the setters and forEach use.
     */
    public ScriptC_RGBToNV21(RenderScript rs) {
        super(rs, __rs_resource_name, RGBToNV21BitCode.getBitCode32(), RGBToNV21BitCode.getBitCode64());
        __F32_3 = Element.F32_3(rs);
        __ALLOCATION = Element.ALLOCATION(rs);
        __U32_2 = Element.U32_2(rs);
        __U8_2 = Element.U8_2(rs);
    }

    private final static String __rs_resource_name = "rgbtonv21";
}
