/*
 * Marks methods or types with a Check whose constants each hold the values allowed for one web
 * validity check, matched case-insensitively and printable as an alternation.
 */
package com.dorlera.exam.compiler.treevalidation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface WebValidityCheck {

    Check check();

    public enum Check{
        FIELD_LABEL ("reporting_groups"),
        SCORE_MODEL ("SumOfScores","Scaled","Mapped","PassFail","Nda","Clone","Arithmetic"),
        MAPPING_SCALE ("Nominal"),
        ORDER_TYPE ("Sequential","Random"),
        RESPONSE_EXTENSION ("dragdrop"),
        STATIC_MINIMUM ("0"),
        ALLOW_CHOICE_FOCUS ("false"),
        EXPOSURE_CONTROLLED ("false"),
        MATHML("");

        String[] possibleValues;

        Check(String... args){
            possibleValues = args;
        }

        /**
         * A null value matches nothing, since equalsIgnoreCase returns false for null.
         */
        public boolean contains(String value){
            for(String val : possibleValues){
                if(val.equalsIgnoreCase(value)) return true;
            }
            return false;
        }

        /**
         * Joins the values with " | " and cuts the last separator; e.g. ORDER_TYPE gives
         * "(Sequential | Random)" and MATHML's single empty value gives "()".
         */
        public String printAllowedValues(){
            String allowed = "(";
            for(String val : possibleValues){
                allowed += val + " | ";
            }
            allowed = allowed.substring(0, allowed.length()-3);
            allowed += ")";
            return allowed;
        }
    }
}
