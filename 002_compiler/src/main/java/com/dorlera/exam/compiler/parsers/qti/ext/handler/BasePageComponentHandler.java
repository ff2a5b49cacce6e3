package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.strategy.PageNodeSearchStrategy;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * Base of the handlers whose elements become components of a page.
 */
public abstract class BasePageComponentHandler extends BaseQTIHandler {

    private final String strategyName;
    private final PageComponentAccumulator componentAccumulator;

    /**
     * @param strategyName         the name under which the components are kept
     * @param componentAccumulator keeps the components made, may be null
     */
    protected BasePageComponentHandler(String strategyName, PageComponentAccumulator componentAccumulator,
            String... elements) {
        super(elements);
        this.strategyName = strategyName;
        this.componentAccumulator = componentAccumulator;
    }

    protected BasePageComponentHandler(String strategyName, String... elements) {
        this(strategyName, null, elements);
    }

    protected String getStrategyName() {
        return strategyName;
    }

    /**
     * Appends the component to the PAGE_COMPONENTS of the nearest page.
     *
     * @return the component's index there, or -1 after logging an error when there is no page
     */
    public static int addToPageComponents(QTIParserContext context, Logger logger, ContentNode component) {
        ContentNode page = (ContentNode) context.performSearch(new PageNodeSearchStrategy());
        if (page == null) {
            logger.error(component.getType() + " is not inside a page");
            return -1;
        }
        ContentNode[] components = (ContentNode[]) page.getLocalAttribute(AttributeKey.PAGE_COMPONENTS);
        int index = components == null ? 0 : components.length;
        context.addToAttributeArray(page, AttributeKey.PAGE_COMPONENTS, component);
        return index;
    }
}
