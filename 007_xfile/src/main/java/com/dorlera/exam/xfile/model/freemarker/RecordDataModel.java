/*
 * Turns one exchange file record into a FreeMarker model that acts both as a hash of field name to
 * value and as a scalar holding the whole record value. Each constructor derives the scalar text
 * with getRecordValue and then fills the field map through init. One constructor takes the field
 * names from the section and the values from the record; the other takes both lists directly. The
 * key "@name" returns the record name, and a missing field returns NOTHING.
 */
package com.dorlera.exam.xfile.model.freemarker;

import com.dorlera.util.Validator;
import com.dorlera.xfile.ExchangeFileRecord;
import com.dorlera.xfile.ExchangeFileSection;

import freemarker.template.SimpleCollection;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateCollectionModel;
import freemarker.template.TemplateHashModelEx;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateScalarModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordDataModel implements TemplateHashModelEx, TemplateScalarModel
{
    private final SimpleScalar recordName;
    private final String value;

    /**
     * Filled only by init, once per instance. A record with no field names leaves it empty while
     * value still holds the record's text.
     */
    private final Map<String, SimpleScalar> fields = new CaseInsensitiveMapWrapper<SimpleScalar>(new LinkedHashMap<String, SimpleScalar>());

    public RecordDataModel(final ExchangeFileSection xFileSection, final ExchangeFileRecord xFileRecord)
    {
        Validator.notNull("xFileSection", xFileSection);
        Validator.notNull("xFileRecord", xFileRecord);

        final List<String> fieldNames = new LinkedList<String>();
        @SuppressWarnings("unchecked")
        final Iterator<String> fieldNameIterator = xFileSection.getFieldNames();

        while (fieldNameIterator.hasNext())
        {
            fieldNames.add(fieldNameIterator.next());
        }

        final List<String> fieldValues = xFileRecord.getFields();

        recordName = new SimpleScalar(xFileRecord.getName());
        value = getRecordValue(fieldValues);

        // No size check happens before this call, so a section whose field names don't match this
        // record's value count fails inside init with IllegalArgumentException.
        init(fieldNames, fieldValues);
    }

    public RecordDataModel(final String recordName, final List<String> fieldNames, final List<String> fieldValues)
    {
        Validator.notEmpty("recordName", recordName);
        Validator.notNull("fieldNames", fieldNames);
        Validator.notNull("fieldValues", fieldValues);

        // Checking here means this constructor also rejects zero names with one value, which init
        // on its own accepts as a simple record.
        if (fieldNames.size() != fieldValues.size())
        {
            throw new IllegalArgumentException(String.format(
                    "The number of field names [%d] does not match the number of field values [%d]", fieldNames.size(), fieldValues
                            .size()));
        }

        this.recordName = new SimpleScalar(recordName);
        this.value = getRecordValue(fieldValues);

        init(fieldNames, fieldValues);
    }

    /**
     * A single value is returned untouched. Otherwise the list's text form is used with every
     * square bracket removed, so ["A", "B"] gives "A, B" and an empty list gives an empty string.
     * In the multi-value case, brackets inside a value go too: ["x[1]", "y"] gives "x1, y".
     */
    private static String getRecordValue(final List<String> fieldValues)
    {
        if (fieldValues.size() == 1)
        {
            return fieldValues.get(0);
        }
        return String.format("%s", fieldValues).replaceAll("[\\[\\]]", "");
    }

    private void init(final List<String> fieldNames, final List<String> fieldValues)
    {
        Validator.notNull("fieldNames", fieldNames);
        Validator.notNull("fieldValues", fieldValues);

        // check that we have the the same number of fieldNames and fieldValues
        // - or zero field names and one value (i.e. a 'simple' or 'TemplateScalarModel' record)
        final boolean hasFields = !fieldNames.isEmpty() || fieldValues.size() > 1;

        // For example, no names with values ["42"] skips this check and leaves fields empty, while
        // two names with three values throws.
        if (hasFields && fieldNames.size() != fieldValues.size())
        {
            throw new IllegalArgumentException(String.format(
                    "The number of field names [%d] does not match the number of field values [%d]", fieldNames.size(), fieldValues
                            .size()));
        }

        for (int i = 0, fieldCount = fieldNames.size(); i < fieldCount; i++)
        {
            // A name the map already holds replaces the earlier entry, so size() can be smaller
            // than the number of names.
            fields.put(fieldNames.get(i), new SimpleScalar(fieldValues.get(i)));
        }
    }

    /**
     *
     * @param fieldKey
     * @return The record field value or TemplateModel.NOTHING if the field is missing or sparse.
     * @throws TemplateModelException
     */
    @Override
    public TemplateModel get(final String fieldKey) throws TemplateModelException
    {
        // Checked before the field map, so a field named @name is never returned by key.
        if ("@name".equals(fieldKey))
        {
            return recordName;
        }

        final TemplateModel fieldValue = fields.get(fieldKey);
        return fieldValue == null ? NOTHING : fieldValue;
    }

    @Override
    public String getAsString()
    {
        return value;
    }

    @Override
    public int size() throws TemplateModelException
    {
        // Counts field entries, not values: a simple one-value record reports 0, and isEmpty()
        // returns true, even though getAsString() returns text.
        return fields.size();
    }

    @Override
    public TemplateCollectionModel keys() throws TemplateModelException
    {
        final Set<String> keys = fields.keySet();
        return new SimpleCollection(keys);
    }

    @Override
    public TemplateCollectionModel values() throws TemplateModelException
    {
        final Collection<SimpleScalar> vals = fields.values();
        return new SimpleCollection(vals);
    }
    
    @Override
    public String toString()
    {
        return String.format("%s = %s", recordName, getAsString());
    }

    @Override
    public boolean isEmpty() throws TemplateModelException
    {
        return fields.isEmpty();
    }
}
