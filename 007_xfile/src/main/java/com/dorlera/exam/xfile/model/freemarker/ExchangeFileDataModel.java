/*
 * Presents an exchange file to FreeMarker templates both as a hash of sections keyed by name and
 * as a sequence of sections in the order getSections returns them. The constructor does all the
 * work once. It wraps each section in a SectionDataModel and stores that model in both the map and
 * the list, so later calls only read. The key "@name" is answered with the file name rather than a
 * section.
 */
package com.dorlera.exam.xfile.model.freemarker;

import com.dorlera.util.Validator;
import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileSection;

import freemarker.template.SimpleCollection;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateCollectionModel;
import freemarker.template.TemplateHashModelEx;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateSequenceModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Freemarker data model wrapping access to exchange file data
 * 
 * 
 */
public class ExchangeFileDataModel implements TemplateHashModelEx, TemplateSequenceModel
{
    /**
     * Keyed view, read by get(String), hasSection, keys, values, getSections and isEmpty.
     */
    private final Map<String, SectionDataModel> sections;
    /**
     * Positional view, read by get(int) and size.
     */
    private final List<SectionDataModel> sectionList;
    private final SimpleScalar name;

    public ExchangeFileDataModel(final ExchangeFile file)
    {
        Validator.notNull("file", file);

        name = new SimpleScalar(file.getName());

        final List<ExchangeFileSection> exchangeFileSections = file.getSections(null, true);
        // Sized from the section count so the map is not resized while the loop fills it.
        sections = new CaseInsensitiveMapWrapper<SectionDataModel>(new HashMap<String, SectionDataModel>(exchangeFileSections.size()));
        sectionList = new LinkedList<SectionDataModel>();

        for (final ExchangeFileSection section : exchangeFileSections)
        {
            final SectionDataModel sectionModel = new SectionDataModel(section);
            // A repeated section name leaves only the last section in the map, while sectionList
            // keeps every one. As a result, size() can be larger than the number of hash
            // keys.
            sections.put(section.getName(), sectionModel);
            sectionList.add(sectionModel);
        }
    }

    @Override
    public TemplateModel get(int index) throws TemplateModelException
    {
        // LinkedList.get walks the list, so the cost grows with the index. An index outside
        // 0..size()-1 throws IndexOutOfBoundsException.
        return sectionList.get(index);
    }

    public TemplateModel get(String key) throws TemplateModelException
    {
        // "@name" is checked before the map, so a section actually named @name can only be reached
        // by index.
        return "@name".equals(key) ? name : sections.get(key);
    }

    public boolean hasSection(final String name)
    {
        return sections.containsKey(name);
    }

    public boolean isEmpty() throws TemplateModelException
    {
        return sections.isEmpty();
    }

    public TemplateCollectionModel keys() throws TemplateModelException
    {
        // Each distinct key appears once, so this can list fewer entries than size() reports.
        return new SimpleCollection(sections.keySet());
    }

    @Override
    public int size() throws TemplateModelException
    {
        return sectionList.size();
    }

    public TemplateCollectionModel getSections() throws TemplateModelException
    {
        // Returns the same content as values(): one model per distinct key, not every section kept
        // in sectionList.
        return new SimpleCollection(sections.values());
    }

    public TemplateCollectionModel values() throws TemplateModelException
    {
        return new SimpleCollection(sections.values());
    }

}
