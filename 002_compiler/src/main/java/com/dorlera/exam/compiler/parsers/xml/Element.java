package com.dorlera.exam.compiler.parsers.xml;

import java.util.Map;

/**
 * An XML element as the parser hands it to the handlers: its names, its attributes (a live,
 * insertion-ordered map that handlers may change in open and read again in close), the text
 * gathered so far and the place where it starts.
 */
public class Element {
    private final String uri;
    private final String localName;
    private final String qualifiedName;
    private final Map<String, String> attributes;
    private final int line;
    private final int column;
    private final StringBuilder pcData = new StringBuilder();

    public Element(String uri, String localName, String qualifiedName, Map<String, String> attributes, int line,
            int column) {
        this.uri = uri;
        this.localName = localName;
        this.qualifiedName = qualifiedName;
        this.attributes = attributes;
        this.line = line;
        this.column = column;
    }

    public void appendPCData(char[] ch, int start, int length) {
        pcData.append(ch, start, length);
    }

    /**
     * Returns the value of the attribute, or null when the element does not have it.
     */
    public String getAttributeValue(String name) {
        return attributes.get(name);
    }

    public String getAttributeValue(String name, String defaultValue) {
        String value = attributes.get(name);
        return value == null ? defaultValue : value;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public int getColumn() {
        return column;
    }

    public int getLine() {
        return line;
    }

    public String getLocalName() {
        return localName;
    }

    /**
     * Returns the text with each run of whitespace made one space; text of whitespace only is none
     * (the indentation between child elements).
     */
    public String getPCData() {
        return getPCData(true);
    }

    /**
     * @param normalize false returns the text as it was read
     */
    public String getPCData(boolean normalize) {
        if (!normalize)
            return pcData.toString();
        String text = pcData.toString().replaceAll("\\s+", " ");
        return text.equals(" ") ? "" : text;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public String getURI() {
        return uri;
    }

    public void setPCData(String text) {
        pcData.setLength(0);
        pcData.append(text);
    }

    @Override
    public String toString() {
        return qualifiedName;
    }
}
