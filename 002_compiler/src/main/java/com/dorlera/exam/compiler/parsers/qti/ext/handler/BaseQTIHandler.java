package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElementHandler;
import com.dorlera.exam.compiler.parsers.qti.QTIElementHandlerFactory;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.spi.DefaultQTIElementHandlerFactory;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * All subclasses must have at least one QTI element that is handled.
 *
 */
public abstract class BaseQTIHandler implements QTIElementHandler {
	private static final Logger LOG = Logger.getLogger(BaseQTIHandler.class);
	/**
	 * Null until setChildHandlers is called, which may happen at most once. Null means no scoped
	 * factory and no child documentation.
	 */
	private List<QTIElementHandler>	childHandlers;
	private final NodeType documentationNodeType;
	private final Set<String> handledElements;

	/**
	 * Creates a new handler that can handle one or more QTI elements.
	 *
	 * @param elements
	 *            Array of elements that are handled by this class.
	 * @throws IllegalArgumentException
	 *             if elements is null, any empty element is found, or there are
	 *             any duplicate elements.
	 */
	protected BaseQTIHandler(final String... elements) {
		this(null, elements);
	}

	/**
	 * Creates a new handler that can handle one or more QTI elements.
	 *
	 * @param documentationNodeType
	 *            The {@link NodeType} created by this handler. This value is
	 *            only used for documentation generation and MAY BE NULL.
	 * @param elements
	 *            Array of elements that are handled by this class.
	 * @throws IllegalArgumentException
	 *             if elements is null, any empty element is found, or there are
	 *             any duplicate elements.
	 */
	protected BaseQTIHandler(@Nullable final NodeType documentationNodeType, final String... elements) {
		// Rejects a null or zero-length array.
		Validator.notEmpty("elements", elements);

		this.documentationNodeType = documentationNodeType;
		handledElements = new HashSet<String>(elements.length);

		// Names are stored trimmed, so " a" and "a" count as duplicates. canHandle matches against
		// the trimmed form.
		for(final String element : elements) {
			if(StringUtil.isEmpty(element)) {
				throw new IllegalArgumentException("Empty: element");
			}
			if (!handledElements.add(element.trim())) {
				throw new IllegalArgumentException("Duplicate Element: " + element);
			}
		}
	}

	@Override
	public void appendDocumentation(final NodeType parentNodeType, final Set<QTIDocumentation> result) {
		for (final String element : handledElements) {
			final QTIDocumentation documentation = new QTIDocumentation(element, documentationNodeType, parentNodeType);
			updateDocumentation(documentation);

			// Child element names are added before the set lookup, so they are part of the object
			// being added.
			if (childHandlers != null) {
				for (final QTIElementHandler childHandler : childHandlers) {
					for (final String childElement : childHandler.getHandledElementNames()) {
						documentation.addChild(childElement);
					}
				}
			}

            // The new object was built with parentNodeType, so the parent merge below is skipped.
            if(result.add(documentation) && childHandlers != null) {
                // We added a new documentation object.  So add documentation
                // for any of this handler's child handlers.
				LOG.trace("Documenting " + element);
                for(final QTIElementHandler childHandler : childHandlers) {
                    final NodeType tempParentNodeType = getTempParentNodeType(parentNodeType, documentation);
                    childHandler.appendDocumentation(tempParentNodeType, result);
                }
                continue;
            }
            // An equal object is already in result. The parent type goes onto that stored
            // instance, not onto the discarded new one.
            if (parentNodeType != null) {
                // get the matching documentation object from the set of all
                // documentation objects and add the parent node type to it.
                for (final QTIDocumentation qtiDocumentation : result) {
                    if (documentation.equals(qtiDocumentation)) {
                        qtiDocumentation.addParentNodeType(parentNodeType);
                        break;
                    }
                }
            }
		}
	}

	@Override
	public boolean canHandle(final Element element) {
		Validator.notNull("element", element);
		// Exact match of the qualified name against the trimmed handled names.
		return handledElements.contains(element.getQualifiedName());
	}

	/**
	 * Copies the given element's {@link AttributeKey} to the given destination
	 * node with the given key.
	 */
    protected static void copyAttribute(final QTIParserContext context, final AttributeKey key, final Element source, final ContentNode dest) {
        if (source.getAttributes().containsKey(key.toString())) {
            context.setAttribute(dest, key, source.getAttributeValue(key.toString()));
        }
    }

    @Override
    public Set<String> getHandledElementNames() {
        return Collections.unmodifiableSet(handledElements);
    }

    @Override
    public final QTIElementHandlerFactory getScopedFactory() {
        // Returns null when there are no child handlers. Otherwise each call builds a new factory.
        DefaultQTIElementHandlerFactory result = null;

        if (childHandlers != null && !childHandlers.isEmpty()) {
            result = new DefaultQTIElementHandlerFactory();
            result.setHandlers(childHandlers);
        }

        return result;
    }

    /**
     * Parent type for child documentation, in this order: documentationNodeType, then the first
     * node type on the documentation, then parentNodeType, then the first recorded parent type.
     * May still be null.
     */
    private NodeType getTempParentNodeType(final NodeType parentNodeType, final QTIDocumentation documentation) {
        NodeType tempParentNodeType = documentationNodeType;
        if (documentationNodeType == null) {
            if (documentation.getNodeTypes().isEmpty()) {
                tempParentNodeType = parentNodeType;
                if (tempParentNodeType == null && !documentation.getParentNodeTypes().isEmpty()) {
                    tempParentNodeType = documentation.getParentNodeTypes().iterator().next();
                }
            } else {
                tempParentNodeType = documentation.getNodeTypes().iterator().next();
            }
        }
        return tempParentNodeType;
    }

    /**
	 * Sets the child handlers for this element. This method may only be called
	 * once. The handlers must not be empty.
	 *
	 * @param handlers
	 *            List of handlers that will be returned when the
	 *            {@link #getScopedFactory()} method is invoked. The list is
	 *            defensively copied, so changes to the given list are allowed.
	 * @throws IllegalArgumentException
	 *             if handlers is null or empty.
	 * @throws IllegalStateException
	 *             if this method has been previously called.
	 */
	public final void setChildHandlers(final List<QTIElementHandler> handlers) {
		// Checked before the state check, so a null or empty list fails even on the first call.
		Validator.notEmpty("handlers", handlers);

		if (childHandlers != null) {
			throw new IllegalStateException("Child handlers already set");
		}

		// Copied, so later changes to the caller's list have no effect.
		childHandlers = new ArrayList<QTIElementHandler>(handlers);
	}

	/**
	 * Give subclasses the opportunity to add documentation specific to this
	 * class.
	 */
	protected abstract void updateDocumentation(QTIDocumentation documentation);

	/**
	 * Validates the signature of a {@link QTIElementHandler#open(Element, QTIParserContext, com.dorlera.exam.compiler.Logger)}
	 * or {@link QTIElementHandler#close(Element, QTIParserContext, com.dorlera.exam.compiler.Logger)}
	 * method call.
	 *
	 * @param element The element that is passed to the method call. May not be null.
	 * @param context The context that is passed to the method call. May not be null.
	 * @param logger The logger that is passed to the method call. May not be null.
	 *
	 * @throws IllegalArgumentException if element, context or logger are null.
	 */
	protected void validateSignature(final Element element, final QTIParserContext context, final com.dorlera.exam.compiler.Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);
	}
}
