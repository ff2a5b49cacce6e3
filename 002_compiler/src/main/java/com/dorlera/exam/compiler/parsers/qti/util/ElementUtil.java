package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.StringUtil;

import java.util.Map;

import vue.exam.core.content.AttributeKey;

/**
 * Helpers shared by the element handlers.
 */
public final class ElementUtil {
    private static final String IDENT = "ident";

    private ElementUtil() {
    }

    /**
     * Returns the element's ident attribute. A missing or empty ident is logged as an error and a
     * generated unique name is returned instead.
     */
    public static String getIdentValue(Element element, QTIParserContext context, Logger logger) {
        String ident = element.getAttributeValue(IDENT);
        if (StringUtil.isEmpty(ident)) {
            logger.error(element.getQualifiedName() + " must have an " + IDENT + " attribute");
            ident = context.createUniqueNodeName();
        }
        return ident;
    }

    /**
     * Moves the value of the XML attribute xmlName, if present, to the name of the key.
     */
    public static void renameKey(String xmlName, AttributeKey key, Map<String, String> attributes) {
        if (attributes.containsKey(xmlName)) {
            attributes.put(key.toString(), attributes.remove(xmlName));
        }
    }
}
