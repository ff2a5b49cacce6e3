package com.dorlera.exam.core.script;

import com.dorlera.exam.script.api.SystemModel;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

/**
 * Rewrites a dotted path rooted at SystemModel into a JavaScript call chain, choosing getters by
 * reflection. If SystemModel has getTasks() returning a List, "tasks[0]" becomes
 * "getTasks().get(0)".
 */
public final class JavaScriptConverter {

    /** Method name patterns. */
    private static final String GET = "get";

    /** String patterns. */
    private static final String PARENS = "()";
    private static final String BEGIN_PAREN = "(";
    private static final String END_PAREN = ")";
    private static final String BEGIN_BRACKET = "[";
    private static final String DOT = ".";

    /** Splits on periods that are outside of quoted strings. */
    static final String TOKENIZE_PATTERN = "((?:[^.\"']|\"[^\"]*\"|'[^']*')+)";

    /**
     * Default constructor, hidden. Do not instantiate.
     */
    private JavaScriptConverter() {
    }

    /**
     * Converts a bracket part expression to into a javascript compatible list reference.
     *
     * @param bracketPart
     *            Expression between "[" and "]".
     * @param owningClass
     *            Owning class.
     * @return String representing the converted bracket expression.
     */
    @Nonnull private static String convertBrackets(@Nonnull String bracketPart, @Nonnull Class<?> owningClass) {
        // Only a List return type rewrites the index. "[2]" becomes ".get(2)" by dropping the
        // first and last characters, which must be the brackets. Other types keep the brackets.
        if(List.class.isAssignableFrom(owningClass) && StringUtils.isNotEmpty(bracketPart)){
            return DOT + GET + BEGIN_PAREN
                + bracketPart.substring(1, bracketPart.length() - 1) + END_PAREN;
        }
        return bracketPart;
    }

    /**
     * Converts a token into JavaScript suitable expression.
     *
     * @param token
     *            Expression between "."s.
     * @param owningClass
     *            Owning class. Used for method lookup.
     * @return TokenMetaData object containing the converted token and (if determined) the return
     *         type.
     */
    @Nonnull private static TokenMetaData convertJavaScriptToken(@Nonnull String token,
        @Nonnull Class<?> owningClass) {
        String methodPart;
        String parenPart;
        String bracketPart;

        // if we have a paren pair, anything after the last paren is the bracket part
        if(token.contains(BEGIN_PAREN) && token.contains(END_PAREN)){
            int parenIndex = token.indexOf(BEGIN_PAREN);
            methodPart = token.substring(0, parenIndex).trim();
            parenPart = token.substring(parenIndex, token.lastIndexOf(END_PAREN) + 1).trim();
            bracketPart = token.substring(token.lastIndexOf(END_PAREN) + 1).trim();
        }
        // we have a bracket without a paren pair
        else if(token.contains(BEGIN_BRACKET)){
            int bracketIndex = token.indexOf(BEGIN_BRACKET);
            methodPart = token.substring(0, bracketIndex).trim();
            parenPart = "";
            bracketPart = token.substring(bracketIndex).trim();
        }
        // neither parens nor brackets
        else{
            methodPart = token.trim();
            parenPart = "";
            bracketPart = "";
        }
        return getTokenMetaData(methodPart, parenPart, bracketPart, owningClass);
    }

    /**
     * Gets the metadata for this token.
     *
     * @param methodPart
     *            Method portion
     * @param parenPart
     *            Parentheses portion
     * @param bracketPart
     *            Bracket portion
     * @param owningClass
     *            Owning class
     * @return Token metadata
     */
    @Nonnull private static TokenMetaData getTokenMetaData(@Nonnull String methodPart,
        @Nonnull String parenPart, @Nonnull String bracketPart, @Nonnull Class<?> owningClass) {
        // find the method name in the owning class
        Method matchingMethod = findMatchingMethod(methodPart, owningClass);

        // if the method exists, return it
        if(matchingMethod != null){
            StringBuilder sb = new StringBuilder(matchingMethod.getName());
            // A token without parentheses becomes a no-argument call, so "tasks" turns into
            // "getTasks()". Arguments that are given are kept as written.
            if(!parenPart.startsWith(BEGIN_PAREN)){
                sb.append(PARENS);
            }
            sb.append(parenPart).append(
                convertBrackets(bracketPart, matchingMethod.getReturnType()));
            // The erased return type becomes the owner for the next token. After a List index the
            // declared element type (or the upper bound of a wildcard) is the owner, when it is a
            // plain class.
            Class<?> nextOwner = matchingMethod.getReturnType();
            Type genericType = matchingMethod.getGenericReturnType();
            if(List.class.isAssignableFrom(nextOwner) && StringUtils.isNotEmpty(bracketPart)
                && genericType instanceof ParameterizedType
                && ((ParameterizedType) genericType).getActualTypeArguments().length == 1){
                Type elementType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if(elementType instanceof WildcardType){
                    elementType = ((WildcardType) elementType).getUpperBounds()[0];
                }
                if(elementType instanceof Class){
                    nextOwner = (Class<?>) elementType;
                }
            }
            return new TokenMetaData(sb.toString(), nextOwner);
        }
        // otherwise, just use the (original) method part as is
        StringBuilder sb = new StringBuilder(methodPart);

        // try adding parens
        if(!parenPart.startsWith(BEGIN_PAREN)){
            sb.append(PARENS);
        }
        sb.append(parenPart).append(convertBrackets(bracketPart, owningClass));
        // Without a matching method the original text is kept as a call, and the owner stays the
        // same for the next token.
        return new TokenMetaData(sb.toString(), owningClass);
    }

    /**
     * Converts an externally readable script expression into a javascript compatible expression.
     *
     * @param source
     *            the 'normal' expression.
     * @return the expression so converted.
     */
    @Nonnull public static String convertToJavaScript(@Nonnull String source) {
        final StringBuilder rval = new StringBuilder();
        Class<?> currentOwner = SystemModel.class;

        // make the java code appropriate as JavaScript
        // this gets the pattern for states (system) or (system.tasks)
        final Pattern pattern = Pattern.compile(TOKENIZE_PATTERN);
        final Matcher matcher = pattern.matcher(source);
        while(matcher.find()){
            // convert each portion (no special characters, therefore the conversion will return the
            // same for non-tokens)
            final String match = matcher.group();

            // the first token should always be 'system'
            if("system".equals(match)){
                rval.append(match);
            }
            else{
                TokenMetaData token = convertJavaScriptToken(match, currentOwner);
                rval.append(token.getMethodName());
                currentOwner = token.getReturnType();
            }

            // hitEnd is true only once a match has reached the end of input. Dots therefore go
            // between tokens but not after the last one.
            if(!matcher.hitEnd()){
                rval.append(DOT);
            }
        }
        return rval.toString();
    }

    /**
     * Given a class, find a matching method.
     *
     * @param methodName
     *            The name of the method without any punctuation
     * @param owningClass
     *            The class which contains (or inherits) the method
     * @return The method (if found); null, otherwise.
     */
    @Nullable private static Method findMatchingMethod(@Nonnull String methodName,
        @Nonnull Class<?> owningClass) {
        Method[] methods = owningClass.getMethods();
        if(methods != null){
            for(Method m : methods){
                // Matches the name, or "get" plus the name, ignoring case and parameter count. The
                // first hit in getMethods() order wins, and that order is unspecified.
                if(methodName.equalsIgnoreCase(m.getName())
                    || (GET + methodName).equalsIgnoreCase(m.getName())){
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Class to contain metadata regarding a JavaScript token.
     */
    private static class TokenMetaData {

        /** The (converted) method name. */
        private final String methodName;

        /** Return type of the method. */
        private final Class<?> returnType;

        /**
         * Constructor which takes the token and the method name.
         *
         * @param methodName
         *            The method name
         * @param returnType
         *            The return type of the method
         */
        TokenMetaData(String methodName, Class<?> returnType) {
            this.methodName = methodName;
            this.returnType = returnType;
        }

        /**
         * The method name.
         *
         * @return Method name
         */
        @Nullable private String getMethodName() {
            return methodName;
        }

        /**
         * The return type.
         *
         * @return Method's return type
         */
        @Nullable private Class<?> getReturnType() {
            return returnType;
        }
    }

}
