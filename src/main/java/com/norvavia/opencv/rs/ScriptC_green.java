/*
 * Wraps the compiled green RenderScript, exposing two allocation globals, three float parameters,
 * two unsigned 32-bit sizes and one kernel. Every setter first writes its value into the script
 * through setVar and then caches it, so the getters return the last value set from Java and never
 * read back from the script. The float parameters go straight through setVar, while width and
 * height share one packer that their synchronized setters refill in turn. forEach_greenFilter
 * launches with only its input allocation, so the globals keep whatever was bound before the call.
 */
package com.norvavia.opencv.rs;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ScriptC_green extends ScriptC {
   private static final String __rs_resource_name = "green";

   public ScriptC_green(RenderScript rs) {
      super(rs, "green", greenBitCode.getBitCode32(),greenBitCode.getBitCode64());
      this.__ALLOCATION = Element.ALLOCATION(rs);
      this.__F32 = Element.F32(rs);
      this.__U32 = Element.U32(rs);
      this.__U8_4 = Element.U8_4(rs);
   }

   private Element __ALLOCATION;
   private Element __F32;
   private Element __U32;
   private Element __U8_4;
   private FieldPacker allocationPacker;
   private FieldPacker __rs_fp_F32;
   /**
    * Reused for both width and height; the reset in each setter rewinds it so only the current 4
    * bytes are sent.
    */
   private FieldPacker __rs_fp_U32;
   private static final int exportVarIdxRgbAlloc = 0;
   private Allocation rgbAlloc;
   private static final int exportVarIdxDistanceAlloc = 1;
   private Allocation distanceAlloc;
   private static final int exportVarIdxSpill = 2;
   private float spill;
   private static final int exportVarIdxSimilarity = 3;
   private float similarity;
   private static final int exportVarIdxSmoothness = 4;
   private float smoothness;
   private static final int exportVarIdxWidth = 5;
   private long width;
   private static final int exportVarIdxHeight = 6;
   private long height;
   private static final int exportForEachIdxGreenFilter = 1;

   public synchronized void set_rgb_alloc(Allocation v) {
      this.setVar(0, v);
      this.rgbAlloc = v;
   }

   public Allocation get_rgb_alloc() {
      return this.rgbAlloc;
   }

   /**
    * Field IDs refer to export slot numbers, so the 0 here has to match the slot that
    * set_rgb_alloc writes.
    */
   public FieldID getFieldID_rgb_alloc() {
      return this.createFieldID(0, null);
   }

   public synchronized void set_distance_alloc(Allocation v) {
      this.setVar(1, v);
      this.distanceAlloc = v;
   }

   public Allocation get_distance_alloc() {
      return this.distanceAlloc;
   }

   public FieldID getFieldID_distance_alloc() {
      return this.createFieldID(1, null);
   }

   /**
    * Floats need no packer because setVar has a float overload; the value, even NaN, is passed as
    * it is with no range check.
    */
   public synchronized void set_spill(float v) {
      this.setVar(2, v);
      this.spill = v;
   }

   public float get_spill() {
      return this.spill;
   }

   public FieldID getFieldID_spill() {
      return this.createFieldID(2, null);
   }

   public synchronized void set_similarity(float v) {
      this.setVar(3, v);
      this.similarity = v;
   }

   public float get_similarity() {
      return this.similarity;
   }

   public FieldID getFieldID_similarity() {
      return this.createFieldID(3, null);
   }

   public synchronized void set_smoothness(float v) {
      this.setVar(4, v);
      this.smoothness = v;
   }

   public float get_smoothness() {
      return this.smoothness;
   }

   public FieldID getFieldID_smoothness() {
      return this.createFieldID(4, null);
   }

   /**
    * addU32 takes a long so the full unsigned range fits, up to 4294967295; negative or larger
    * values are refused by the packer before anything reaches the script.
    */
   public synchronized void set_width(long v) {
      if(this.__rs_fp_U32 != null) {
         this.__rs_fp_U32.reset();
      } else {
         this.__rs_fp_U32 = new FieldPacker(4);
      }

      this.__rs_fp_U32.addU32(v);
      this.setVar(5, this.__rs_fp_U32);
      this.width = v;
   }

   public long get_width() {
      return this.width;
   }

   public FieldID getFieldID_width() {
      return this.createFieldID(5, null);
   }

   public synchronized void set_height(long v) {
      if(this.__rs_fp_U32 != null) {
         this.__rs_fp_U32.reset();
      } else {
         this.__rs_fp_U32 = new FieldPacker(4);
      }

      this.__rs_fp_U32.addU32(v);
      this.setVar(6, this.__rs_fp_U32);
      this.height = v;
   }

   public long get_height() {
      return this.height;
   }

   public FieldID getFieldID_height() {
      return this.createFieldID(6, null);
   }

   public KernelID getKernelID_greenFilter() {
      return this.createKernelID(1, 58, null, null);
   }

   public void forEach_greenFilter(Allocation ain) {
      this.forEach_greenFilter(ain, (Script.LaunchOptions)null);
   }

   /**
    * Input elements must be four unsigned bytes, or RSRuntimeException is thrown and nothing
    * launches. The kernel runs in slot 1 with no separate output allocation.
    */
   public void forEach_greenFilter(Allocation ain, Script.LaunchOptions sc) {
      if(!ain.getType().getElement().isCompatible(this.__U8_4)) {
         throw new RSRuntimeException("Type mismatch with U8_4!");
      } else {
         this.forEach(1, (Allocation)null, ain, (FieldPacker)null, sc);
      }
   }
}
