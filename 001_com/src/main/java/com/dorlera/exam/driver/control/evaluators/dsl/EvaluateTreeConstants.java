/*
 * Numbers each node kind of the evaluator syntax tree and names it. Each JJT constant is the index
 * of its node's name in jjtNodeName, so the 32 ints run from 0 to 31 with no gaps and the array
 * holds 32 names in the same order.
 */
package com.dorlera.exam.driver.control.evaluators.dsl;

public interface EvaluateTreeConstants
{
    /**
     * As interface fields these ints are implicitly public, static and final. Renumbering one
     * means moving its name in jjtNodeName to the new index.
     */
    public int JJTEVALUATE = 0;
    public int JJTSCALEDSCORE = 1;
    public int JJTSCALEDSCOREPARAM = 2;
    public int JJTSUMOFSCORES = 3;
    public int JJTSUMOFSCORESPARAM = 4;
    public int JJTMAPPEDSCORE = 5;
    public int JJTLOOKUPTABLE = 6;
    public int JJTLOOKUPTABLEENTRY = 7;
    public int JJTMAPPEDSCOREPARAM = 8;
    public int JJTMAPPINGSTRINGPARAM = 9;
    public int JJTPASSFAILSCORE = 10;
    public int JJTPASSFAILVARIABLEPARAM = 11;
    public int JJTPASSFAILCUTSCOREPARAM = 12;
    public int JJTMULTIPLEVARIABLES = 13;
    public int JJTMULTIPLEVARIABLEPARAM = 14;
    public int JJTNUMPARAM = 15;
    public int JJTSTRINGPARAM = 16;
    public int JJTDEFAULTPARAM = 17;
    public int JJTCONDITIONSPARAM = 18;
    public int JJTFINDCONDITIONS = 19;
    public int JJTVARSPARAM = 20;
    public int JJTFINDVARS = 21;
    public int JJTNAMEMATCHER = 22;
    public int JJTNDA = 23;
    public int JJTNDAPARAM = 24;
    public int JJTCLONE = 25;
    public int JJTINCLUDESUBVARSPARAM = 26;
    public int JJTCLONEPARAM = 27;
    public int JJTARITHMETIC = 28;
    public int JJTARITHMETICPARAM = 29;
    public int JJTOPERANDLIST = 30;
    public int JJTOPERANDENTRY = 31;

    /**
     * Indexed by the constants above, so JJTFINDCONDITIONS (19) yields "findConditions", keeping
     * the lowercase f that matches the ASTfindConditions class name.
     */
    public String[] jjtNodeName = {
        "Evaluate",
        "ScaledScore",
        "ScaledScoreParam",
        "SumOfScores",
        "SumOfScoresParam",
        "MappedScore",
        "LookupTable",
        "LookupTableEntry",
        "MappedScoreParam",
        "MappingStringParam",
        "PassFailScore",
        "PassFailVariableParam",
        "PassFailCutScoreParam",
        "MultipleVariables",
        "MultipleVariableParam",
        "NumParam",
        "StringParam",
        "DefaultParam",
        "ConditionsParam",
        "findConditions",
        "VarsParam",
        "FindVars",
        "NameMatcher",
        "Nda",
        "NdaParam",
        "Clone",
        "IncludeSubVarsParam",
        "CloneParam",
        "Arithmetic",
        "ArithmeticParam",
        "OperandList",
        "OperandEntry",
    };
}
