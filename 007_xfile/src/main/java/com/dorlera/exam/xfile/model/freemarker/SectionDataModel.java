/*
 * Wraps one exchange file section as a FreeMarker hash of records keyed by record name and as a
 * sequence of records in iterator order. The package-private constructor, used by
 * ExchangeFileDataModel, builds every RecordDataModel up front. It passes the section along so
 * that each record takes its field names from it. "@name" returns the section name, and an unknown
 * key returns NOTHING.
 */
package com.dorlera.exam.xfile.model.freemarker;

import com.dorlera.xfile.ExchangeFileRecord;
import com.dorlera.xfile.ExchangeFileSection;

import freemarker.template.SimpleCollection;
import freemarker.template.SimpleScalar;
import freemarker.template.TemplateCollectionModel;
import freemarker.template.TemplateHashModelEx;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateSequenceModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SectionDataModel implements TemplateHashModelEx, TemplateSequenceModel
{
    private final Map<String, RecordDataModel> records;
    private final List<RecordDataModel> recordList;
    private final SimpleScalar sectionName;

    /**
     * A null section throws NullPointerException at getName. An IllegalArgumentException from a
     * record whose value count doesn't match the section's field names propagates out and aborts
     * building the whole file model.
     */
    SectionDataModel(final ExchangeFileSection section)
    {
        sectionName = new SimpleScalar(section.getName());
        // getRecordCount only sets the initial capacity; the loop below decides what is stored.
        records = new CaseInsensitiveMapWrapper<RecordDataModel>(new HashMap<String, RecordDataModel>(section.getRecordCount()));
        recordList = new LinkedList<RecordDataModel>();

        final Iterator<ExchangeFileRecord> itr = section.getRecords();

        while (itr.hasNext())
        {
            final ExchangeFileRecord record = itr.next();
            final RecordDataModel recordModel = new RecordDataModel(section, record);
            // A repeated record name leaves only the last record in the map, while recordList
            // keeps every record in getRecords order. As a result, size() counts every indexable
            // record and can be larger than the number of keys.
            records.put(record.getName(), recordModel);
            recordList.add(recordModel);
        }
    }

    public TemplateModel get(int index) throws TemplateModelException
    {
        // Reaches every record by position, including one that a later record of the same name
        // hides in the map.
        return recordList.get(index);
    }

    @Override
    public TemplateModel get(final String key) throws TemplateModelException
    {
        if ("@name".equals(key))
        {
            return sectionName;
        }
        
        final RecordDataModel record = records.get(key);
        return record == null ? NOTHING : record;
    }

    @Override
    public boolean isEmpty() throws TemplateModelException
    {
        // Empty exactly when the section had no records, because every record adds or replaces a
        // map entry.
        return records.isEmpty();
    }

    @Override
    public TemplateCollectionModel keys() throws TemplateModelException
    {
        return new SimpleCollection(records.keySet());
    }

    @Override
    public int size() throws TemplateModelException
    {
        return recordList.size();
    }

    @Override
    public TemplateCollectionModel values() throws TemplateModelException
    {
        // Like keys(), this yields one model per distinct name, so it can hold fewer records than
        // size() reports.
        return new SimpleCollection(records.values());
    }
}
