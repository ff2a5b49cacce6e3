package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.ChildHandlerObserver;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElementHandler;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

/**
 * This handler is a no-op handler used to declare the names of
 * one or more elements inside the .qti files.
 *
 */
@AccessibleHandler
public final class NoOpHandler extends BaseQTIHandler implements ChildHandlerObserver
{
    /**
     * The flag is held per thread, so handlers parsing on different threads do not see each
     * other's child state.
     */
    private final ThreadLocal<Boolean> childHandlerSeen = new BooleanThreadLocal();
    private final boolean requireChildren;

    /**
     * Elements declared through this constructor must contain at least one child element.
     */
    NoOpHandler(String... elements)
    {
        this(true, elements);
    }

    protected void updateDocumentation(QTIDocumentation documentation)
    {
    }

    public NoOpHandler(boolean requireChildren, String... elements)
    {
        super(elements);
        this.requireChildren = requireChildren;
    }

    /**
     * After A Handler Closes
     *
     * @param element the A element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void close(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        // Only checked when children are required. The flag was cleared in open and is set only
        // when a child handler opens.
        if (requireChildren && childHandlerSeen.get().equals(false))
        {
            logger.error(element.getQualifiedName() + " must have one child element.");
        }
    }

    /**
     * Called when the specified child handler currently being processed by the
     * given parser context has opened.
     *
     * @param childHandler the child handler currently being processed
     * @param context      the parser context
     * @param logger       the logger to log messages to
     */
    public void notifyChildOpened(QTIElementHandler childHandler, QTIParserContext context, Logger logger)
    {
        // When a child handler opens it means that a child element
        // existed inside this element, which close checks for.
        childHandlerSeen.set(true);
    }

    /**
     * Before A Handler Opens
     *
     * @param element the A element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void open(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        // Cleared here so a child seen under an earlier element does not satisfy the check for
        // this one.
        childHandlerSeen.set(false);
    }

    /**
     * Starts at false so get() never returns null, which the equals call in close would otherwise
     * fail on.
     */
    private static class BooleanThreadLocal extends ThreadLocal<Boolean>
    {
        protected Boolean initialValue()
        {
            return false;
        }
    }
}
