package com.dorlera.exam.compiler;

import com.dorlera.exam.compiler.parsers.SupportFileFactory;
import com.dorlera.exam.compiler.parsers.qti.QTIElementHandlerFactory;
import com.dorlera.exam.compiler.parsers.qti.QTIParser;
import com.dorlera.exam.compiler.parsers.qti.util.ElementHandlerRegistry;
import com.dorlera.exam.compiler.treevalidation.FixedExperimentalContentValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.IntervalExperimentalContentValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.ItemSizeValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.LogicAntiParadoxValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.MultipleChoiceResponseValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.NdaSectionValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.PreconditionsWithScriptValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.ValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.VariableNameValidationVisitor;
import com.dorlera.exam.compiler.treevalidation.WhitespaceDetectingPreconditionValidationVisitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.springframework.beans.BeansException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStore;
import vue.exam.core.content.ExamStoreException;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;

/**
 * Compiles the sources into the store: parses each source with the handlers wired in the QTI
 * parser's Spring file, keeps the written nodes, resolves the references between them (and into
 * the object banks) and writes the nodes to the store.
 */
public final class BackendImpl implements Backend {
    /**
     * The Spring file for the QTI parser: it wires the element handlers below the bean
     * {@link #ROOT_FACTORY}.
     */
    public static final String HANDLER_WIRING = "com/dorlera/exam/compiler/parsers/qti/qti-parser.xml";
    public static final String ROOT_FACTORY = "rootFactory";
    /**
     * The bean of the Spring file that stores the support files the handlers name: it hands each
     * one to the parser of the source being read.
     */
    public static final String SUPPORT_FILE_FACTORY = "supportFileFactory";
    private static final Category LOG = org.apache.log4j.Logger.getLogger(BackendImpl.class);

    /**
     * Counts the errors and warnings of a compile and hands each one on to the message handlers.
     */
    public static class CompileResultsImpl implements CompileResults {
        private final List<CompileMessageHandler> handlers = new ArrayList<CompileMessageHandler>();
        private int errorSum;
        private int warningSum;

        @Override
        public synchronized void addError(Throwable cause) {
            LOG.debug("Compile error", cause);
            addError(cause.getMessage() == null ? cause.toString() : cause.getMessage(), false);
        }

        @Override
        public synchronized void addError(String message, boolean log) {
            errorSum++;
            if (log)
                LOG.error(message);
            for (CompileMessageHandler handler : handlers)
                handler.handleMessage(true, message);
        }

        @Override
        public synchronized void addWarning(String message, boolean log) {
            warningSum++;
            if (log)
                LOG.warn(message);
            for (CompileMessageHandler handler : handlers)
                handler.handleMessage(false, message);
        }

        @Override
        public synchronized void addMessageHandler(CompileMessageHandler handler) {
            handlers.add(handler);
        }

        @Override
        public synchronized int getErrorSum() {
            return errorSum;
        }

        @Override
        public synchronized int getWarningSum() {
            return warningSum;
        }
    }

    private final ExamStore store;
    private final List<SourceFile> sources;
    private final File resourceContainer;
    private final int errorLimit;
    private final CompileResults results;
    private final ForwardReferenceManager references;
    private final Map<String, ContentNode> written = new LinkedHashMap<String, ContentNode>();
    private final Map<ForwardReference, ContentNode> owners = new IdentityHashMap<ForwardReference, ContentNode>();
    /** Nodes without a name that their handler wrote: kept inline, but content of their own. */
    private final Set<ContentNode> writtenInline = new HashSet<ContentNode>();
    private final Map<ForwardReference, Logger> referenceLoggers = new IdentityHashMap<ForwardReference, Logger>();
    private List<QTICompiler.PossibleSchema> schemas = new ArrayList<QTICompiler.PossibleSchema>();
    private boolean accessibilityValidation;
    private volatile boolean interrupted;
    private int uniqueNames;
    private QTIParser parser;
    private final SupportFileFactory supportFiles = new SupportFileFactory() {
        @Override
        public void makeSupportFile(String ident, String uri) {
            parser.makeSupportFile(ident, uri);
        }

        @Override
        public void makeSupportFileOrReference(String ident, String uri) {
            parser.makeSupportFileOrReference(ident, uri);
        }
    };

    /**
     * @param externalRepositories   the object banks; the store searches them
     * @param idToRelativeRepository the custom definition banks; the store searches them
     * @param errorLimit             the compile stops once this many errors are reported; 0 or less
     *                               is no limit
     */
    public BackendImpl(ExamStore store, List<SourceFile> sources, List<String> externalRepositories,
            Map<String, String> idToRelativeRepository, File resourceContainer, int errorLimit,
            CompileResults results) {
        this.store = store;
        this.sources = sources;
        this.resourceContainer = resourceContainer;
        this.errorLimit = errorLimit;
        this.results = results;
        this.references = new ForwardReferenceManager(results);
    }

    public void setAccessibilityValidationEnabled(Boolean enabled) {
        this.accessibilityValidation = Boolean.TRUE.equals(enabled);
    }

    public void setValidationSchemas(List<QTICompiler.PossibleSchema> schemas) {
        this.schemas = schemas;
    }

    public void compile() throws CompileException, IOException, ExamStoreException {
        ElementHandlerRegistry.clear();
        // Handlers keep state per document, so each compile loads its own set.
        try (ClassPathXmlApplicationContext wiring = new ClassPathXmlApplicationContext(new String[] { HANDLER_WIRING }, false)) {
            wiring.addBeanFactoryPostProcessor(factory -> factory.registerSingleton(SUPPORT_FILE_FACTORY, supportFiles));
            wiring.refresh();
            QTIElementHandlerFactory root = wiring.getBean(ROOT_FACTORY, QTIElementHandlerFactory.class);
            for (SourceFile source : sources) {
                parser = new QTIParser(this, root, source, schemas, accessibilityValidation);
                if (!parser.parse())
                    break;
            }
        } catch (BeansException e) {
            throw new CompileException("Unable to load the spring file for the QTI parser: " + HANDLER_WIRING, e);
        }
        if (interrupted)
            results.addError("The compile was interrupted", true);
        if (shouldStop())
            return;
        resolveReferences();
        for (ContentNode node : written.values()) {
            validate(node);
        }
        runVisitors();
        for (ContentNode node : written.values()) {
            store.writeContent(node);
        }
    }

    public void interruptCompile() {
        interrupted = true;
    }

    /**
     * True once the compile was interrupted or reached its error limit.
     */
    public boolean shouldStop() {
        return interrupted || (errorLimit > 0 && results.getErrorSum() >= errorLimit);
    }

    @Override
    public CompileResults getResults() {
        return results;
    }

    public File getResourceContainer() {
        return resourceContainer;
    }

    public synchronized String createUniqueNodeName() {
        return "__node" + (++uniqueNames);
    }

    private static String key(NodeType type, String name) {
        return type + "/" + name.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Keeps a finished node for the store. A second node of the same type and name is an error. A
     * node without a name is kept only inline, by the node holding it.
     */
    public void write(ContentNode node, Logger logger) {
        if (node.getName() == null) {
            writtenInline.add(node);
            return;
        }
        String key = key(node.getType(), node.getName());
        if (written.containsKey(key)) {
            logger.error("Duplicate " + node.getType() + " identifier: " + node.getName());
        } else {
            written.put(key, node);
        }
    }

    public void addReference(ForwardReference reference, ContentNode owner, Logger logger) {
        owners.put(reference, owner);
        referenceLoggers.put(reference, logger);
        try {
            references.add(reference);
        } catch (IllegalArgumentException e) {
            logger.error(e);
        }
    }

    @Override
    public ContentNode lookup(NodeType type, String name) {
        ContentNode node = written.get(key(type, name));
        if (node == null) {
            try {
                node = store.readContent(new ContentKey(type, name), false, true);
            } catch (ExamStoreException e) {
                // Thrown also for a node that no store has, a normal case here
                LOG.debug("Lookup of " + type + " " + name + " failed", e);
                node = null;
            }
        }
        return node;
    }

    /**
     * Runs the node type's validator over the node and the nodes it holds in its attributes.
     */
    private void validate(ContentNode node) {
        for (NodeFault fault : node.getType().validate(node)) {
            if (fault.isError())
                results.addError(node + ": " + fault.getDescription(), false);
            else
                results.addWarning(node + ": " + fault.getDescription(), false);
        }
        for (Object value : node.getAttributeMap().values()) {
            if (value instanceof ContentNode) {
                if (!isWritten((ContentNode) value))
                    validate((ContentNode) value);
            } else if (value instanceof ContentNode[]) {
                for (ContentNode held : (ContentNode[]) value)
                    if (!isWritten(held))
                        validate(held);
            }
        }
    }

    private boolean isWritten(ContentNode node) {
        return node.getName() != null && written.get(key(node.getType(), node.getName())) == node;
    }

    /**
     * Runs the tree validations over each assessment (each written node when there is none), with
     * references replaced by the nodes they name.
     */
    private void runVisitors() {
        List<ContentNode> roots = new ArrayList<ContentNode>();
        for (ContentNode node : written.values()) {
            if (node.getType().equals(NodeType.ASSESSMENT))
                roots.add(node);
        }
        if (roots.isEmpty())
            roots.addAll(written.values());
        Map<ContentNode, ContentNode> copies = new IdentityHashMap<ContentNode, ContentNode>();
        Set<ContentNode> held = new HashSet<ContentNode>();
        for (int i = 0; i < roots.size(); i++)
            roots.set(i, resolved(roots.get(i), copies, held));
        for (ValidationVisitor visitor : new ValidationVisitor[] { new VariableNameValidationVisitor(),
                new LogicAntiParadoxValidationVisitor(), new MultipleChoiceResponseValidationVisitor(),
                new NdaSectionValidationVisitor(), new WhitespaceDetectingPreconditionValidationVisitor(),
                new PreconditionsWithScriptValidationVisitor(), new ItemSizeValidationVisitor(store),
                new FixedExperimentalContentValidationVisitor(), new IntervalExperimentalContentValidationVisitor() }) {
            Set<ContentNode> reached = new HashSet<ContentNode>();
            for (ContentNode root : roots)
                visit(visitor, root, held, new HashSet<ContentNode>(), reached);
            for (NodeFault fault : visitor.getNodeFaults()) {
                if (fault.isError())
                    results.addError(fault.getDescription(), false);
                else
                    results.addWarning(fault.getDescription(), false);
            }
        }
    }

    /**
     * A copy of the node in which each reference (child or attribute value) is replaced by a copy
     * of the node it names, so that visitors reading a section's children see its items; the
     * written nodes stay as they are. An unresolved reference stays a reference. The copies of
     * content held in attributes (named or written nodes, such as an NDA or experimental content)
     * are added to held.
     */
    private ContentNode resolved(ContentNode node, Map<ContentNode, ContentNode> copies, Set<ContentNode> held) {
        if (node.getType().equals(NodeType.REFERENCE)) {
            ContentNode target = lookup(node.getContentType(), node.getContentName());
            if (target == null)
                return new ContentNode(new ContentKey(node.getContentType(), node.getContentName()));
            node = target;
        }
        ContentNode copy = copies.get(node);
        if (copy == null) {
            copy = new ContentNode(node.getType(), node.getName());
            copies.put(node, copy);
            for (Map.Entry<AttributeKey, Object> entry : node.getAttributeMap().entrySet()) {
                Object value = entry.getValue();
                if (value instanceof ContentNode) {
                    value = holdResolved((ContentNode) value, copies, held);
                } else if (value instanceof ContentNode[]) {
                    ContentNode[] nodes = ((ContentNode[]) value).clone();
                    for (int i = 0; i < nodes.length; i++)
                        nodes[i] = nodes[i] == null ? null : holdResolved(nodes[i], copies, held);
                    value = nodes;
                }
                copy.setAttribute(entry.getKey(), value);
            }
            for (ContentNode child : node.getChildren())
                copy.addChild(resolved(child, copies, held));
        }
        return copy;
    }

    private ContentNode holdResolved(ContentNode node, Map<ContentNode, ContentNode> copies, Set<ContentNode> held) {
        ContentNode copy = resolved(node, copies, held);
        if (node.getName() != null || writtenInline.contains(node))
            held.add(copy);
        return copy;
    }

    /**
     * Walks the node for the visitor. Content held in an attribute that the visitor does not enter
     * is still met in place, once.
     */
    private void visit(ValidationVisitor visitor, ContentNode node, Set<ContentNode> heldContent, Set<ContentNode> path,
            Set<ContentNode> reached) {
        if (node.getType().equals(NodeType.REFERENCE))
            node = lookup(node.getContentType(), node.getContentName());
        if (node == null || !path.add(node))
            return;
        reached.add(node);
        if (visitor.enter(node)) {
            for (Map.Entry<AttributeKey, Object> entry : node.getAttributeMap().entrySet()) {
                boolean entered = visitor.enter(entry.getKey());
                Object value = entry.getValue();
                ContentNode[] values = value instanceof ContentNode ? new ContentNode[] { (ContentNode) value }
                        : value instanceof ContentNode[] ? (ContentNode[]) value : new ContentNode[0];
                for (ContentNode held : values) {
                    if (held != null && (entered || (heldContent.contains(held) && !reached.contains(held))))
                        visit(visitor, held, heldContent, path, reached);
                }
                visitor.leave(entry.getKey());
            }
            for (ContentNode child : node.getChildren())
                visit(visitor, child, heldContent, path, reached);
        }
        visitor.leave(node);
        path.remove(node);
    }

    private void resolveReferences() {
        for (ForwardReference reference : new ArrayList<ForwardReference>(owners.keySet())) {
            ContentNode owner = owners.get(reference);
            ContentNode referenced = reference.findReferenced(owner, this);
            if (referenced == null) {
                referenceLoggers.get(reference).error(
                        "Unresolved reference from " + reference.getOwnerIdent() + " to " + reference.getReferencedIdent());
            } else if (references.getForwardReferences(reference.getReferencedIdent()).contains(reference)) {
                references.resolve(reference, owner, referenced, this);
            }
        }
    }
}
