/*
 * Resolves, for an element's qualified name, the ordered set of handlers that should process it.
 * Handlers are registered under each name they declare. Scoped child factories are pushed to the
 * front and asked first, then this factory's own handlers for the name, and a logging error
 * handler ends every result. Registering a child also makes this factory its parent, a link each
 * factory accepts only once.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.spi;

import com.dorlera.exam.compiler.parsers.qti.QTIElementHandler;
import com.dorlera.exam.compiler.parsers.qti.QTIElementHandlerFactory;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.LogErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DefaultQTIElementHandlerFactory implements QTIElementHandlerFactory
{
    /**
     * Scoped child factories; the most recently registered one comes first.
     */
    private final LinkedList<QTIElementHandlerFactory> childFactories
            = new LinkedList<QTIElementHandlerFactory>();

    /**
     * Handler that is always appended to the handlers returned for any element.
     */
    private final QTIElementHandler defaultHandler;

    /**
     * Handlers for specific tag names.
     */
    private final Map<String, List<QTIElementHandler>> handlers
            = new HashMap<String, List<QTIElementHandler>>();

    /**
     * Parent factory.
     */
    private QTIElementHandlerFactory parent = null;

    public DefaultQTIElementHandlerFactory()
    {
        // The default handler is given this factory and is appended last to every lookup,
        // including names no handler was registered for.
        this.defaultHandler = new LogErrorHandler(this);
    }

    /*
     * @see com.dorlera.exam.compiler.parsers.qti.QTIElementHandlerFactory#deregisterScopedFactory(
     * QTIElementHandlerFactory)
     */
    @Override
    public void deregisterScopedFactory(final QTIElementHandlerFactory factory)
    {
        if (factory != null)
        {
            // remove drops only the first match by equals; a factory that was never registered
            // leaves the list unchanged.
            this.childFactories.remove(factory);
        }
    }

    /*
     * @see com.dorlera.exam.compiler.parsers.qti.QTIElementHandlerFactory#getAllowedSiblings()
     */
    @Override
    public Set<String> getAllowedSiblings()
    {
        final Set<String> result = new HashSet<String>();

        // Only handlers registered directly on this factory count here; child factories and the
        // default handler add no names, and a handler listed under several names adds each name
        // once because the result is a set.
        for (final Iterable<QTIElementHandler> elementHandlers : this.handlers.values())
        {
            for (final QTIElementHandler handler : elementHandlers)
            {
                result.addAll(handler.getHandledElementNames());
            }
        }

        return result;
    }

    /*
     * @see com.dorlera.exam.compiler.parsers.qti.QTIElementHandlerFactory#getElementHandlers(String)
     */
    @Override
    public Set<QTIElementHandler> getElementHandlers(final String qName)
    {
        final Set<QTIElementHandler> result
                = new LinkedHashSet<QTIElementHandler>(this.handlers.size()
                                                               + this.childFactories.size() + 1);

        // Children are walked newest first, so handlers from the most recently registered scope
        // come before older scopes and before this factory's own.
        for (QTIElementHandlerFactory childFactory : this.childFactories)
        {
            Set<QTIElementHandler> childHandlers = childFactory.getElementHandlers(qName);
            result.addAll(childHandlers);
        }

        final List<QTIElementHandler> qNameHandlers = this.handlers.get(qName);

        if (qNameHandlers != null && !qNameHandlers.isEmpty())
        {
            result.addAll(qNameHandlers);
        }

        result.add(this.defaultHandler);

        // The LinkedHashSet keeps first-seen order and drops repeats: if a child returns handler H
        // and this factory also lists H, H appears once, at the child's position.
        return Collections.unmodifiableSet(result);
    }

    /**
     * Registers the handler for every element name it handles.
     *
     * @param handler the handler to register.
     */
    public void registerHandler(final QTIElementHandler handler)
    {
        for (final String qName : handler.getHandledElementNames())
        {
            // A handler that names both a and b lands in both lists; registering it twice puts it
            // twice in a list, though lookups collapse the repeat.
            List<QTIElementHandler> qNameHandlers = this.handlers.get(qName);

            if (qNameHandlers == null)
            {
                qNameHandlers = new ArrayList<QTIElementHandler>();
            }

            qNameHandlers.add(handler);
            this.handlers.put(qName, qNameHandlers);
        }
    }

    /*
     * @see com.dorlera.exam.compiler.parsers.qti.QTIElementHandlerFactory#registerScopedFactory(
     * QTIElementHandlerFactory)
     */
    @Override
    public void registerScopedFactory(final QTIElementHandlerFactory factory)
    {
        if (factory != null)
        {
            if (this.childFactories.contains(factory))
            {
                throw new IllegalStateException("scoped factory already registered.");
            }

            // addFirst gives the new scope precedence over earlier ones. setParentFactory on the
            // child then fails if it already has a parent, so an instance of this class cannot be
            // registered under a second factory. It also cannot be registered again after
            // deregistration, which leaves the link in place.
            this.childFactories.addFirst(factory);
            factory.setParentFactory(this);
        }
    }

    /**
     * Registers all given handlers; may only be called while no handler is registered.
     *
     * @param handlers the handlers to register.
     */
    public void setHandlers(final Iterable<QTIElementHandler> handlers)
    {
        // The guard only looks at the name map, so a batch of handlers that declare no names
        // leaves it empty and permits another call; registerHandler stays usable afterwards.
        if (!this.handlers.isEmpty())
        {
            throw new IllegalStateException("handlers already set");
        }

        for (QTIElementHandler handler : handlers)
        {
            this.registerHandler(handler);
        }
    }

    /*
     * @see com.dorlera.exam.compiler.parsers.qti.QTIElementHandlerFactory#setParentFactory(
     * QTIElementHandlerFactory)
     */
    @Override
    public void setParentFactory(final QTIElementHandlerFactory factory)
    {
        if (factory == null)
        {
            throw new IllegalArgumentException("Null: factory");
        }
        if (this.parent != null)
        {
            throw new IllegalStateException("Parent already set");
        }
        this.parent = factory;
    }
}
