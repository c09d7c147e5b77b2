/*
 * Wraps the compiled distance_rgba RenderScript with one bindable allocation global and one kernel
 * launch. set_gIn pushes the allocation into the script and caches it for get_gIn; the launch
 * passes only its own input, so gIn keeps whatever was last bound.
 */
package com.norvavia.opencv.rs;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ScriptC_distance_rgba extends ScriptC {
   private static final String __rs_resource_name = "distance_rgba";

   public ScriptC_distance_rgba(RenderScript rs) {
      super(rs, "distance_rgba", distance_rgbaBitCode.getBitCode32(),distance_rgbaBitCode.getBitCode64());
      this.__ALLOCATION = Element.ALLOCATION(rs);
      this.__U8 = Element.U8(rs);
   }

   private Element __ALLOCATION;
   private Element __U8;
   private FieldPacker allocationPacker;
   private static final int exportVarIdxGIn = 0;
   private Allocation gIn;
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

   public KernelID getKernelID_distance_uvandMerge() {
      return this.createKernelID(1, 58, null, null);
   }

   public void forEach_distance_uvandMerge(Allocation ain) {
      this.forEach_distance_uvandMerge(ain, (Script.LaunchOptions)null);
   }

   /**
    * Unlike the two-byte check in the distance wrapper, this input must have single unsigned-byte
    * elements; on a mismatch RSRuntimeException is thrown before anything is launched.
    */
   public void forEach_distance_uvandMerge(Allocation ain, Script.LaunchOptions sc) {
      if(!ain.getType().getElement().isCompatible(this.__U8)) {
         throw new RSRuntimeException("Type mismatch with U8!");
      } else {
         this.forEach(1, (Allocation)null, ain, (FieldPacker)null, sc);
      }
   }
}
