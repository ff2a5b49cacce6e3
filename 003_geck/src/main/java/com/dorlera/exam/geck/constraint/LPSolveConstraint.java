package com.dorlera.exam.geck.constraint;

/**
 * Holds one linear row with a type and right-hand side. CountConstraint uses LpSolve.LE for at most
 * and LpSolve.GE for at least. The row array is stored and returned as given.
 */
public class LPSolveConstraint {

   private double[] row;

   private int constrType;

   private double rh;

   public LPSolveConstraint(double[] row, int constrType, double rh) {
      this.row = row;
      this.constrType = constrType;
      this.rh = rh;
   }

   public double[] getRow() {
      return row;
   }

   public int getConstrType() {
      return constrType;
   }

   public double getRh() {
      return rh;
   }
}
