/*
 * Wraps the compiled distance RenderScript so Java code can bind its four globals and launch its
 * single kernel. Each setter first pushes the value into the script with setVar and then caches it
 * in a field, so the getters return the last value set from Java and never read anything back from
 * the script. The launch passes only its own input allocation, so gIn, gOut, width and height keep
 * whatever was last bound before the call.
 */
package com.norvavia.opencv.rs;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ScriptC_distance extends ScriptC {
   private static final String __rs_resource_name = "distance";

   public ScriptC_distance(RenderScript rs) {
      // Loads the script named distance, giving the runtime both the 32-bit and the 64-bit bitcode
      // so it can use the one that matches the device.
      super(rs, "distance", distanceBitCode.getBitCode32(),distanceBitCode.getBitCode64());
      this.__ALLOCATION = Element.ALLOCATION(rs);
      this.__U32 = Element.U32(rs);
      this.__U8_2 = Element.U8_2(rs);
   }

   private Element __ALLOCATION;
   private Element __U32;
   private Element __U8_2;
   private FieldPacker allocationPacker;
   /**
    * One packer is shared by width and height; the synchronized setters keep two calls from
    * refilling it at the same time.
    */
   private FieldPacker __rs_fp_U32;
   private static final int exportVarIdxGIn = 0;
   private Allocation gIn;
   private static final int exportVarIdxGOut = 1;
   private Allocation gOut;
   private static final int exportVarIdxWidth = 2;
   private long width;
   private static final int exportVarIdxHeight = 3;
   private long height;
   private static final int exportForEachIdxDistanceUvandMerge = 1;

   public synchronized void set_gIn(Allocation v) {
      this.setVar(0, v);
      this.gIn = v;
   }

   public Allocation get_gIn() {
      return this.gIn;
   }

   public FieldID getFieldID_gIn() {
      return this.createFieldID(0, null);
   }

   public synchronized void set_gOut(Allocation v) {
      this.setVar(1, v);
      this.gOut = v;
   }

   public Allocation get_gOut() {
      return this.gOut;
   }

   public FieldID getFieldID_gOut() {
      return this.createFieldID(1, null);
   }

   /**
    * The value is packed as unsigned 32-bit, so v must lie between 0 and 4294967295; reset rewinds
    * the reused packer so each call sends only its own 4 bytes.
    */
   public synchronized void set_width(long v) {
      if(this.__rs_fp_U32 != null) {
         this.__rs_fp_U32.reset();
      } else {
         this.__rs_fp_U32 = new FieldPacker(4);
      }

      this.__rs_fp_U32.addU32(v);
      this.setVar(2, this.__rs_fp_U32);
      this.width = v;
   }

   public long get_width() {
      return this.width;
   }

   public FieldID getFieldID_width() {
      return this.createFieldID(2, null);
   }

   public synchronized void set_height(long v) {
      if(this.__rs_fp_U32 != null) {
         this.__rs_fp_U32.reset();
      } else {
         this.__rs_fp_U32 = new FieldPacker(4);
      }

      this.__rs_fp_U32.addU32(v);
      this.setVar(3, this.__rs_fp_U32);
      this.height = v;
   }

   public long get_height() {
      return this.height;
   }

   public FieldID getFieldID_height() {
      return this.createFieldID(3, null);
   }

   public KernelID getKernelID_distance_uvandMerge() {
      return this.createKernelID(1, 58, null, null);
   }

   public void forEach_distance_uvandMerge(Allocation ain) {
      this.forEach_distance_uvandMerge(ain, (Script.LaunchOptions)null);
   }

   /**
    * Rejects any input whose element is not two unsigned bytes, then launches kernel slot 1 with
    * ain as input, no output allocation and no user data; null options cover the whole allocation.
    */
   public void forEach_distance_uvandMerge(Allocation ain, Script.LaunchOptions sc) {
      if(!ain.getType().getElement().isCompatible(this.__U8_2)) {
         throw new RSRuntimeException("Type mismatch with U8_2!");
      } else {
         this.forEach(1, (Allocation)null, ain, (FieldPacker)null, sc);
      }
   }
}
