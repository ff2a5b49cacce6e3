/*
 * Hands out the two Context implementations; the private constructor blocks instantiation.
 */
package com.dorlera.exam.geck;

public class ContextFactory
{
   private ContextFactory() {}

   public static Context makeContext()
   {
      return new ContextImpl();
   }

   public static Context makeCompilerContext()
   {
      return new CompilerContext();
   }
}
