package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.strategy.PageNodeSearchStrategy;
import com.dorlera.exam.compiler.parsers.qti.strategy.QTIParserSearchStrategy;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.Validator;

import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Base of the handlers whose element is a page component: the component made at open is added to
 * the PAGE_COMPONENTS of the enclosing page, and its index there to the PAGE_COMPONENT_INDEXES of
 * the block that the block search strategy finds.
 */
public abstract class BasePageComponentHandler extends BaseQTIHandler {

    /**
     * Places a component in the innermost text element holding it, or else in the page's layout
     * block.
     */
    public static final String BLOCK_STRATEGY = "block";

    /**
     * Places a component in the page's layout block.
     */
    public static final String PAGE_STRATEGY = "page";

    private final String strategyName;
    private final PageComponentAccumulator componentAccumulator;

    protected BasePageComponentHandler(String strategyName, PageComponentAccumulator componentAccumulator, String... elements) {
        super(elements);
        Validator.notNull("strategyName", strategyName);
        this.strategyName = strategyName;
        this.componentAccumulator = componentAccumulator;
    }

    protected BasePageComponentHandler(String strategyName, String... elements) {
        this(strategyName, null, elements);
    }

    /**
     * Adds the component to the PAGE_COMPONENTS of the innermost page.
     *
     * @return its index there, or -1 (logged) when there is no page
     */
    public static int addToPageComponents(QTIParserContext context, Logger logger, ContentNode component) {
        ContentNode page = (ContentNode) context.performSearch(new PageNodeSearchStrategy());
        if (page == null) {
            logger.error("A " + component.getType() + " page component must stand inside a presentation");
            return -1;
        }
        context.addToAttributeArray(page, AttributeKey.PAGE_COMPONENTS, component);
        return ((ContentNode[]) page.getAttribute(AttributeKey.PAGE_COMPONENTS)).length - 1;
    }

    /**
     * Adds the component's page component index to the block the strategy finds.
     *
     * @return the component's page component index
     */
    public static int addPageComponentIndexToBlock(QTIParserContext context, Logger logger, QTIParserSearchStrategy strategy,
            ContentNode component) {
        int index = getPageComponentIndex(context, logger, component);
        ContentNode block = (ContentNode) context.performSearch(strategy);
        if (block == null) {
            logger.error("No block found for the " + component.getType() + " page component");
        } else if (index >= 0) {
            context.addToAttributeArray(block, AttributeKey.PAGE_COMPONENT_INDEXES, index);
        }
        return index;
    }

    /**
     * @return the component's index in the PAGE_COMPONENTS of the innermost page, or -1 (logged)
     */
    public static int getPageComponentIndex(QTIParserContext context, Logger logger, ContentNode component) {
        ContentNode page = (ContentNode) context.performSearch(new PageNodeSearchStrategy());
        ContentNode[] components = page == null ? null : (ContentNode[]) page.getAttribute(AttributeKey.PAGE_COMPONENTS);
        if (components != null) {
            for (int i = 0; i < components.length; i++) {
                if (components[i] == component) {
                    return i;
                }
            }
        }
        logger.error("The " + component.getType() + " page component is not on a page");
        return -1;
    }

    /**
     * @throws IllegalArgumentException when no strategy has the name
     */
    public static QTIParserSearchStrategy getStrategy(String name) {
        if (BLOCK_STRATEGY.equals(name)) {
            return new BlockStrategy(true);
        }
        if (PAGE_STRATEGY.equals(name)) {
            return new BlockStrategy(false);
        }
        throw new IllegalArgumentException("Unknown page component strategy: " + name);
    }

    /**
     * The name of the strategy that finds the block of this handler's components.
     */
    protected String getBlockPageSearchStrategy() {
        return BLOCK_STRATEGY;
    }

    /**
     * The name under which the components are kept in the page component accumulator.
     */
    protected String getStrategyName() {
        return strategyName;
    }

    protected abstract ContentNode makePageComponent(Element element, QTIParserContext context, Logger logger);

    protected abstract void performOpen(Element element, QTIParserContext context, Logger logger);

    protected abstract void performClose(Element element, QTIParserContext context, Logger logger);

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        ContentNode component = makePageComponent(element, context, logger);
        int index = addToPageComponents(context, logger, component);
        if (componentAccumulator != null) {
            componentAccumulator.addComponent(index, component, strategyName);
        }
        addPageComponentIndexToBlock(context, logger, getStrategy(getBlockPageSearchStrategy()), component);
        performOpen(element, context, logger);
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        performClose(element, context, logger);
    }

    /**
     * Finds the innermost TEXT node (when texts hold components) inside the page, or else the
     * page's PAGE_LAYOUT block.
     */
    private static final class BlockStrategy implements QTIParserSearchStrategy {
        private final boolean inText;

        private BlockStrategy(boolean inText) {
            this.inText = inText;
        }

        @Override
        public Object search(List<Element> elements, List<ContentNode> nodes) {
            ContentNode page = (ContentNode) new PageNodeSearchStrategy().search(elements, nodes);
            for (ContentNode node : nodes) {
                if (node == page || page == null || page.equals(node.getLocalAttribute(AttributeKey.PAGE))) {
                    break;
                }
                if (inText && NodeType.TEXT.equals(node.getType())) {
                    return node;
                }
            }
            return page == null ? null : page.getAttribute(AttributeKey.PAGE_LAYOUT);
        }
    }
}
