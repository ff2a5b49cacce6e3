/*
 * Reads a QTI source with SAX and turns element events into handler calls, while also acting as
 * the handlers' parser context and support file factory. Each start tag pushes a Frame, picks a
 * handler from the innermost scope, opens it, and may push that handler's scoped factory. Each end
 * tag closes the handler, runs annotated checks on a snapshot, pops that scope, and trims the
 * content-node stack back to the depth recorded at open. The frame, node and scope stacks are
 * shared state read by the context methods. After every tag the backend is asked whether to stop,
 * and if so an exception ends the parse.
 */
package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.exam.compiler.BackendImpl;
import com.dorlera.exam.compiler.CompileResults;
import com.dorlera.exam.compiler.ForwardReference;
import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.NodeForwardReference;
import com.dorlera.exam.compiler.QTICompiler;
import com.dorlera.exam.compiler.SourceFile;
import com.dorlera.exam.compiler.parsers.SupportFileFactory;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.OpenCloseListener;
import com.dorlera.exam.compiler.parsers.qti.strategy.QTIParserSearchStrategy;
import com.dorlera.exam.compiler.parsers.xml.DoctypeResolver;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibilityCheck;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.DriverExclusion;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.Platform;

/**
 * Parses one QTI source with SAX and drives the element handlers: for each element the first
 * handler of the current scope whose canHandle is true opens it at the start tag and closes it at
 * the end tag. It is also the context the handlers work on.
 */
public final class QTIParser extends DefaultHandler implements QTIParserContext, SupportFileFactory {
    /**
     * Passed with the chosen schemas to the DoctypeResolver that looks up the DOCTYPE's DTD.
     */
    private static final String DTD_FOLDER = "/dtd";

    /**
     * One open element: its element, handler, node-stack depth before open, scoped factory, and a
     * snapshot (the original attributes and all its text) for the checks run at the end tag.
     */
    private static final class Frame {
        private final Element element;
        /**
         * Copied when the frame is made, so later changes to the element's attribute map do not
         * reach the checks run at the end tag.
         */
        private final Map<String, String> originalAttributes;
        /**
         * Holds the text of this element and all its descendants, because characters appends to
         * every open frame. The element's own PCData gets only text arriving while it is
         * innermost.
         */
        private final StringBuilder fullText = new StringBuilder();
        private final ElementLogger logger;
        private QTIElementHandler handler;
        /**
         * Size of the node stack just before open. The end tag pops back to it, removing nodes
         * pushed by this element's handler and by its descendants.
         */
        private int depth;
        /**
         * Set only when the handler supplied a scoped factory, which the end tag must pop and
         * deregister.
         */
        private QTIElementHandlerFactory scope;

        private Frame(Element element, ElementLogger logger) {
            this.element = element;
            this.originalAttributes = new LinkedHashMap<String, String>(element.getAttributes());
            this.logger = logger;
        }
    }

    /**
     * Thrown to end the parse when the error limit is reached or the compile is interrupted.
     */
    private static final class StopParsing extends SAXException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Reports a handler's messages with the source name, line and column of its element.
     */
    private final class ElementLogger implements Logger {
        private final String location;

        private ElementLogger(int line, int column) {
            // Built once from the start-tag position, giving a prefix such as "test.xml:12:5: "
            // before every message.
            this.location = source.getName() + ":" + line + ":" + column + ": ";
        }

        @Override
        public void error(String message) {
            results.addError(location + message, false);
        }

        @Override
        public void error(Throwable cause) {
            // Uses the message when there is one, else the throwable's toString, so an exception
            // without a message still shows its class.
            error(String.valueOf(cause.getMessage() == null ? cause : cause.getMessage()));
        }

        @Override
        public void warning(String message) {
            results.addWarning(location + message, false);
        }

        @Override
        public void note(String message) {
            // Notes are recorded through addWarning, just as warnings are.
            results.addWarning(location + message, false);
        }
    }

    private final BackendImpl backend;
    private final CompileResults results;
    private final SourceFile source;
    private final List<QTICompiler.PossibleSchema> schemas;
    private final boolean accessibilityValidation;
    /**
     * Innermost open element on top. Context lookups such as getPreviousElement index into it from
     * the top.
     */
    private final LinkedList<Frame> frames = new LinkedList<Frame>();
    /**
     * Content nodes pushed by makeContentNode, innermost first. Each end tag trims the stack back
     * to its frame's depth.
     */
    private final LinkedList<ContentNode> nodes = new LinkedList<ContentNode>();
    /**
     * Factories used to find handlers. The root is at the bottom, and a new scope is pushed for
     * each handler that supplies one.
     */
    private final LinkedList<QTIElementHandlerFactory> scopes = new LinkedList<QTIElementHandlerFactory>();
    /**
     * Identifiers registered during this parse, used to report duplicates within this source.
     */
    private final Set<String> identities = new HashSet<String>();
    private Locator locator;
    /** True once the DOCTYPE's DTD was found, so the document is validated against it. */
    private boolean dtdFound;

    public QTIParser(BackendImpl backend, QTIElementHandlerFactory rootFactory, SourceFile source,
            List<QTICompiler.PossibleSchema> schemas, boolean accessibilityValidation) {
        this.backend = backend;
        this.results = backend.getResults();
        this.source = source;
        this.schemas = schemas;
        this.accessibilityValidation = accessibilityValidation;
        // The root factory is never popped, since endElement pops a scope only for a frame that
        // pushed one.
        this.scopes.push(rootFactory);
    }

    /**
     * Parses the source. Malformed XML is reported as an error at its place.
     *
     * @return false when the parse stopped early on the error limit or an interrupt
     */
    public boolean parse() throws IOException {
        try (InputStream in = new FileInputStream(source.getPath())) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            // DTD validation is requested only when at least one schema is chosen.
            factory.setValidating(!schemas.isEmpty());
            SAXParser parser = factory.newSAXParser();
            InputSource input = new InputSource(in);
            // The source's encoding is given to the parser, and the system id lets relative
            // references resolve against the resource location.
            input.setEncoding(source.getEncoding());
            if (source.getResourceLocation() != null)
                input.setSystemId(source.getResourceLocation().toString());
            parser.parse(input, this);
            return true;
        } catch (StopParsing stop) {
            return false;
        } catch (SAXParseException e) {
            results.addError(source.getName() + ":" + e.getLineNumber() + ":" + e.getColumnNumber()
                    + ": malformed XML: " + e.getMessage(), false);
            return true;
        } catch (SAXException e) {
            results.addError(source.getName() + ": " + e.getMessage(), false);
            return true;
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            // A parser configuration failure is wrapped as IOException, the only checked exception
            // parse declares.
            throw new IOException(e);
        }
    }

    // ---- SAX events

    @Override
    public void setDocumentLocator(Locator locator) {
        // The parser may supply no locator, which is why startElement falls back to line and
        // column 0.
        this.locator = locator;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        try {
            // On success dtdFound is set, so error(SAXParseException) starts reporting validity
            // errors.
            InputSource dtd = new DoctypeResolver(schemas, DTD_FOLDER).resolveEntity(publicId, systemId);
            dtdFound = true;
            return dtd;
        } catch (RuntimeException e) {
            // No DTDs ship with the compiler, so the document is read without one.
            results.addWarning(source.getName() + ": " + e.getMessage() + "; the document is not validated", false);
            // An empty input source lets the parse go on with an empty DTD instead of failing on
            // the unresolved entity.
            return new InputSource(new StringReader(""));
        }
    }

    /**
     * A DTD validation error; without a DTD the document is not validated.
     */
    @Override
    public void error(SAXParseException e) {
        // Validity errors are reported only after a DTD was resolved. With the empty substitute
        // they are dropped.
        if (dtdFound) {
            results.addError(source.getName() + ":" + e.getLineNumber() + ":" + e.getColumnNumber() + ": "
                    + e.getMessage(), false);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Attributes are keyed by qualified name in document order.
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < attributes.getLength(); i++) {
            map.put(attributes.getQName(i), attributes.getValue(i));
        }
        int line = locator == null ? 0 : locator.getLineNumber();
        int column = locator == null ? 0 : locator.getColumnNumber();
        // With namespace awareness off, localName is usually empty, so the name after the first
        // colon of qName is used. "vantage:dimension" gives "dimension", while "section" stays
        // whole because indexOf returns -1.
        String local = localName == null || localName.isEmpty()
                ? qName.substring(qName.indexOf(':') + 1) : localName;
        Element element = new Element(uri, local, qName, map, line, column);
        Frame parent = frames.peek();
        Frame frame = new Frame(element, new ElementLogger(line, column));
        // The frame is pushed before elementOpening and open, so during those calls logger()
        // reports at this element and getPreviousElement returns the parent.
        frames.push(frame);

        if (parent != null && parent.handler instanceof OpenCloseListener) {
            ((OpenCloseListener) parent.handler).elementOpening(element, this, parent.logger);
        }

        // Handlers come from the innermost scope in the factory's order, and the first whose
        // canHandle accepts the element is used.
        for (QTIElementHandler handler : scopes.peek().getElementHandlers(qName)) {
            if (handler.canHandle(element)) {
                frame.handler = handler;
                break;
            }
        }
        // The depth is taken before open, so nodes pushed by open count among those popped at the
        // end tag.
        frame.depth = nodes.size();
        try {
            // A RuntimeException from open is logged at the element, and the parse continues with
            // the next events.
            frame.handler.open(element, this, frame.logger);
        } catch (RuntimeException e) {
            frame.logger.error(e);
        }
        QTIElementHandlerFactory scope = frame.handler.getScopedFactory();
        if (scope != null) {
            // The scope is registered with the enclosing factory and pushed, so child elements
            // find their handlers in it. endElement undoes this in reverse order.
            scopes.peek().registerScopedFactory(scope);
            frame.scope = scope;
            scopes.push(scope);
        }
        // The parent is told only after the child's handler has opened and its scope is in place.
        if (parent != null && parent.handler instanceof ChildHandlerObserver) {
            ((ChildHandlerObserver) parent.handler).notifyChildOpened(frame.handler, this, parent.logger);
        }
        // Checked after each start tag, so an error limit or interrupt ends the parse promptly
        // through StopParsing.
        checkStop();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // For <a>x<b>y</b></a>, the fullText of a becomes "xy" and that of b becomes "y".
        for (Frame frame : frames) {
            frame.fullText.append(ch, start, length);
        }
        Frame frame = frames.peek();
        if (frame != null) {
            // Only the innermost element gets PCData, so in the example above the PCData of a is
            // "x".
            frame.element.appendPCData(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        Frame frame = frames.peek();
        try {
            // close receives the same element instance and logger that open received.
            frame.handler.close(frame.element, this, frame.logger);
        } catch (RuntimeException e) {
            frame.logger.error(e);
        }
        // Checks run after close so they report at this element, but they run on a snapshot that
        // ignores the handler's changes.
        runChecks(frame);
        if (frame.scope != null) {
            scopes.pop();
            scopes.peek().deregisterScopedFactory(frame.scope);
        }
        // Restores the node stack to what it was before open, removing any nodes this element or
        // its descendants left on it.
        while (nodes.size() > frame.depth) {
            nodes.pop();
        }
        // The frame is popped before elementClosed, so during that call the parent is again the
        // innermost element.
        frames.pop();
        Frame parent = frames.peek();
        if (parent != null && parent.handler instanceof OpenCloseListener) {
            ((OpenCloseListener) parent.handler).elementClosed(frame.element, this, parent.logger);
        }
        checkStop();
    }

    private void checkStop() throws StopParsing {
        if (backend.shouldStop()) {
            throw new StopParsing();
        }
    }

    /**
     * Runs the handler's accessibility checks for the chosen platforms when accessibility
     * validation is on, its web validity checks when the ZFA schema is chosen, and its driver
     * exclusions against the chosen schemas, on a snapshot of the element as written.
     */
    private void runChecks(Frame frame) {
        boolean web = schemas.contains(QTICompiler.PossibleSchema.ZFA);
        // When accessibility validation is off and no schema is chosen, nothing is checked,
        // including driver exclusions.
        if (!accessibilityValidation && schemas.isEmpty())
            return;
        // The snapshot uses the original attributes and the full nested text, so checks see the
        // element as written.
        Element snapshot = new Element(frame.element.getURI(), frame.element.getLocalName(),
                frame.element.getQualifiedName(), new LinkedHashMap<String, String>(frame.originalAttributes),
                frame.element.getLine(), frame.element.getColumn());
        snapshot.setPCData(frame.fullText.toString());
        Class<?> type = frame.handler.getClass();
        AccessibleHandler accessibleHandler = type.getAnnotation(AccessibleHandler.class);
        // A handler marked AccessibleHandler for a chosen platform counts as accessible, and its
        // accessibility-check methods are then not invoked.
        boolean accessible = accessibleHandler != null && isChosen(accessibleHandler.deliveryPlatform());
        boolean checked = accessible;
        // Walks the class and its superclasses, so inherited and private annotated methods are
        // found through getDeclaredMethods.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                AccessibilityCheck check = method.getAnnotation(AccessibilityCheck.class);
                if (check != null && isChosen(check.deliveryPlatform())) {
                    // An accessibility check for a chosen platform marks the element as checked
                    // even when it is not invoked.
                    checked = true;
                    if (accessibilityValidation && !accessible)
                        invokeCheck(method, frame, snapshot);
                }
                if (web && method.isAnnotationPresent(WebValidityCheck.class))
                    invokeCheck(method, frame, snapshot);
                if (method.isAnnotationPresent(DriverExclusion.class))
                    checkDriver(method, frame, snapshot);
            }
        }
        // With accessibility validation on, an element whose handler has neither kind of
        // accessibility annotation for a chosen platform is rejected.
        if (accessibilityValidation && !checked) {
            frame.logger.error("Element \"" + snapshot.getQualifiedName() + "\" is not allowed on accessible exams");
        }
    }

    /**
     * The schema chosen for a delivery platform: ZFA for the web driver MINERVA, else ATHENA.
     */
    private static QTICompiler.PossibleSchema schemaOf(Enum<?> platform) {
        // The constant name is compared as a string, so any platform enum with that constant name
        // maps to ZFA.
        return "MINERVA".equals(platform.name()) ? QTICompiler.PossibleSchema.ZFA : QTICompiler.PossibleSchema.ATHENA;
    }

    /**
     * True if one of the platforms is chosen; with no schema chosen every platform is.
     */
    private boolean isChosen(Platform.DeliveryPlatform[] platforms) {
        // With no schema chosen, the first platform makes the result true. An empty platform array
        // gives false even then.
        for (Platform.DeliveryPlatform platform : platforms) {
            if (schemas.isEmpty() || schemas.contains(schemaOf(platform)))
                return true;
        }
        return false;
    }

    /**
     * An element that excludes the driver of a chosen schema cannot be delivered by it.
     */
    private void checkDriver(Method method, Frame frame, Element snapshot) {
        try {
            method.setAccessible(true);
            // A driver-exclusion method takes the snapshot, this context and the logger, and
            // returns a platform constant or null.
            Object driver = method.invoke(frame.handler, snapshot, this, frame.logger);
            // Reported only when the returned driver's schema is chosen, so a method returning
            // MINERVA while only ATHENA is chosen causes no error.
            if (driver != null && schemas.contains(schemaOf((Enum<?>) driver))) {
                frame.logger.error("Element \"" + snapshot.getQualifiedName() + "\" cannot be delivered by the "
                        + driver + " driver");
            }
        } catch (InvocationTargetException e) {
            // The wrapper is unwrapped, so the logged message is the check's own exception.
            frame.logger.error(e.getCause());
        } catch (ReflectiveOperationException e) {
            frame.logger.error(e);
        }
    }

    private void invokeCheck(Method method, Frame frame, Element snapshot) {
        try {
            method.setAccessible(true);
            // Checks receive the snapshot and the logger, and report results only through the
            // logger.
            method.invoke(frame.handler, snapshot, frame.logger);
        } catch (InvocationTargetException e) {
            frame.logger.error(e.getCause());
        } catch (ReflectiveOperationException e) {
            frame.logger.error(e);
        }
    }

    private Logger logger() {
        Frame frame = frames.peek();
        // Outside any element, as before the first start tag, a logger with location 0:0 is made.
        return frame == null ? new ElementLogger(0, 0) : frame.logger;
    }

    // ---- the context

    @Override
    public void addReference(ContentNode parent, NodeType type, String name) {
        // Adds a placeholder child holding only type and name, then registers a reference so the
        // backend can resolve it to the real node.
        parent.addChild(new ContentNode(new ContentKey(type, name)));
        backend.addReference(new NodeForwardReference(ownerIdent(parent), name, type, null), parent, logger());
    }

    @Override
    public void addReference(ContentNode owner, AttributeKey key, NodeType type, String name) {
        ContentNode reference = new ContentNode(new ContentKey(type, name));
        // An array-valued key gets the placeholder appended, while any other key has its value
        // replaced.
        if (key.getValueClass().isArray()) {
            addToAttributeArray(owner, key, reference);
        } else {
            owner.setAttribute(key, reference);
        }
        backend.addReference(new NodeForwardReference(ownerIdent(owner), name, type, key), owner, logger());
    }

    @Override
    public void addReference(ForwardReference reference, ContentNode owner) {
        backend.addReference(reference, owner, logger());
    }

    private String ownerIdent(ContentNode owner) {
        // A nameless owner is named by its type and identity hash, which tells apart distinct
        // owners of the same type.
        return owner.getName() != null ? owner.getName() : owner.getType() + "#" + System.identityHashCode(owner);
    }

    @Override
    public void addToAttributeArray(AttributeKey key, Object value) {
        addToAttributeArray(getCurrentContentNode(), key, value);
    }

    @Override
    public void addToAttributeArray(ContentNode node, AttributeKey key, Object value) {
        Object current = node.getLocalAttribute(key);
        // The array type comes from the key when it is array-valued, else from the value's runtime
        // class, so a String value builds a String[].
        Class<?> arrayType = key.getValueClass().isArray() ? key.getValueClass() : value.getClass().arrayType();
        // Only the node's own value is read. A copy one longer is built, so an array of 2 becomes
        // a new array of 3 with the value last.
        int length = current == null ? 0 : java.lang.reflect.Array.getLength(current);
        Object array = java.lang.reflect.Array.newInstance(arrayType.getComponentType(), length + 1);
        if (current != null)
            System.arraycopy(current, 0, array, 0, length);
        java.lang.reflect.Array.set(array, length, value);
        node.setAttribute(key, array);
    }

    @Override
    public String createUniqueNodeName() {
        return backend.createUniqueNodeName();
    }

    @Override
    public File findFile(String uri) {
        URI location = source.getResourceLocation();
        File file = new File(uri);
        // A relative path is tried against the directory holding the resource location, then
        // against the location path itself, and then, if still missing, against the backend's
        // resource container.
        if (!file.isAbsolute() && location != null && "file".equals(location.getScheme())) {
            // resolve(".") gives the containing directory, so "file:/exam/src/test.xml" with
            // "a.png" gives "/exam/src/a.png".
            file = new File(new File(location.resolve(".").getPath()), uri);
            if (!file.exists())
                file = new File(new File(location.getPath()), uri);
        }
        if (!file.exists() && backend.getResourceContainer() != null) {
            file = new File(backend.getResourceContainer(), uri);
        }
        // Returns null rather than a File that does not exist.
        return file.exists() ? file : null;
    }

    @Override
    public ContentNode getCurrentContentNode() {
        return nodes.peek();
    }

    @Override
    public ContentNode getPreviousContentNode() {
        // Returns the node just below the current one, or null when fewer than two nodes are open.
        return nodes.size() > 1 ? nodes.get(1) : null;
    }

    @Override
    public ContentNode getPreviousContentNode(NodeType type) {
        // Searches from the innermost node outward, so the nearest enclosing node of the type is
        // returned.
        for (ContentNode node : nodes) {
            if (node.getType().equals(type))
                return node;
        }
        return null;
    }

    @Override
    public Element getPreviousElement() {
        // Returns the frame just below the innermost one, which during open and close is the
        // parent element.
        return frames.size() > 1 ? frames.get(1).element : null;
    }

    @Override
    public File getSpreadsheetFile(String uri) {
        return findFile(uri);
    }

    @Override
    public ContentNode makeContentNode(NodeType type) {
        return makeContentNode(type, null);
    }

    @Override
    public ContentNode makeContentNode(NodeType type, String name) {
        ContentNode node = new ContentNode(type, name);
        // Stays current until the end tag of the element whose handler created it trims the stack.
        nodes.push(node);
        return node;
    }

    @Override
    public Object performSearch(QTIParserSearchStrategy strategy) {
        List<Element> elements = new ArrayList<Element>(frames.size());
        for (Frame frame : frames)
            elements.add(frame.element);
        // Both lists run innermost first. The node list is an unmodifiable view of the live stack,
        // while the element list is a copy.
        return strategy.search(Collections.unmodifiableList(elements), Collections.unmodifiableList(nodes));
    }

    @Override
    public void registerIdentity(String ident) {
        // add returns false for an ident seen before in this parse. Null idents are ignored.
        if (ident != null && !identities.add(ident)) {
            logger().error("Duplicate identifier: " + ident);
        }
    }

    @Override
    public void setAttribute(AttributeKey key, Object value) {
        setAttribute(getCurrentContentNode(), key, value);
    }

    @Override
    public void setAttribute(ContentNode node, AttributeKey key, Object value) {
        // Text given for a non-String key is converted. If conversion fails, the error is already
        // logged and the attribute is left unset.
        if (value instanceof String && !key.getValueClass().equals(String.class)) {
            value = AttributeConverter.convert(key, (String) value, logger());
            if (value == null)
                return;
        } else if (value != null && !key.getValueClass().isInstance(value)) {
            logger().error("The value of attribute " + key + " must be a " + key.getValueClass().getSimpleName()
                    + ", not a " + value.getClass().getSimpleName());
            return;
        }
        node.setAttribute(key, value);
    }

    @Override
    public void setAttribute(String attributeName, String value) {
        setAttribute(getCurrentContentNode(), attributeName, value);
    }

    @Override
    public void setAttribute(ContentNode node, String attributeName, String value) {
        AttributeKey key;
        try {
            // An unknown attribute name is logged and skipped, leaving the node unchanged.
            key = AttributeKey.selectorFromString(attributeName);
        } catch (NoSuchElementException e) {
            logger().error("Unknown attribute: " + attributeName);
            return;
        }
        setAttribute(node, key, value);
    }

    @Override
    public void setAttributes(Map<String, String> attributes) {
        setAttributes(getCurrentContentNode(), attributes);
    }

    @Override
    public void setAttributes(ContentNode node, Map<String, String> attributes) {
        // Each entry is set on its own, so one bad entry does not stop the others.
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            setAttribute(node, entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void writeCurrentContentNode() {
        backend.write(getCurrentContentNode(), logger());
    }

    // ---- support files

    /**
     * Writes the file found at uri as the SUPPORT_FILE node ident, holding the file's bytes in
     * GRAPHIC_DATA. A file not found is an error of the current element.
     */
    @Override
    public void makeSupportFile(String ident, String uri) {
        // A null uri goes straight to the not-found error.
        File file = uri == null ? null : findFile(uri);
        if (file == null) {
            logger().error("Support file not found: " + uri);
            return;
        }
        ContentNode node = new ContentNode(NodeType.SUPPORT_FILE, ident);
        node.setAttribute(AttributeKey.URI, uri);
        try {
            // The whole file is read into memory. If the read fails, nothing is written.
            node.setAttribute(AttributeKey.GRAPHIC_DATA, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            logger().error("Cannot read support file " + uri + ": " + e.getMessage());
            return;
        }
        // The node is written only after both of its attributes are set.
        backend.write(node, logger());
    }

    /**
     * As makeSupportFile, unless a support file ident is already written or found in the object
     * banks.
     */
    @Override
    public void makeSupportFileOrReference(String ident, String uri) {
        // When the ident already exists, uri is not looked at, so a missing file is not reported.
        if (backend.lookup(NodeType.SUPPORT_FILE, ident) == null) {
            makeSupportFile(ident, uri);
        }
    }
}
