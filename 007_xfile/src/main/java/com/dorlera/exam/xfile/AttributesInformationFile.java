package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileSection;
import com.dorlera.xfile.SectionDescriptor;

//
//  The Exam Attributes exchange file uses the "xpub-info" signature. It holds the exam language,
//  the exam version and the attributes of the exam items
//
public class AttributesInformationFile extends ExchangeFile
    {
    //
    //  Constants
    //

    // ExamLanguage section constants
    public static final String EXAM_LANGUAGE_SECTION_NAME = "ExamLanguage";
    /**
     * Section and key names are matched as literal strings, so changing one changes what is read
     * from existing files.
     */
    public static final String EXAM_LANGUAGE_LANGUAGE = "Language";
    public static final String EXAM_LANGUAGE_NAME = "Name";
    public static final String EXAM_LANGUAGE_TRANSLATED_TITLE = "TranslatedTitle";

    // ExamVersion section constants
    public static final String EXAM_VERSION_SECTION_NAME = "ExamVersion";
    public static final String EXAM_VERSION_CLIENT_VERSION = "ClientVersion";
    public static final String EXAM_VERSION_EXAM_GUID = "ExamGUID";
    public static final String EXAM_VERSION_FORMS = "Forms";

    // Items section constants
    public static final String ITEMS_SECTION_NAME = "Items";
    /**
     * Only the Items section is declared with a record count key. "NItems" is passed in its
     * descriptor, while ExamLanguage and ExamVersion pass null.
     */
    public static final String ITEMS_SECTION_RECORD_COUNT = "NItems";

    public static final String ITEMS_MASTER_GUID = "ItemMasterGUID";
    public static final String ITEMS_SCORED = "Scored";
    public static final String ITEMS_EXPOSURE_LIMIT = "ExposureLimit";

    /**
     * This lists the three per-item keys declared above. A new item key has to be added here as
     * well to be part of the record field list.
     */
    public static final String[] ITEMS_FIELDS = { ITEMS_MASTER_GUID, ITEMS_SCORED, ITEMS_EXPOSURE_LIMIT };

    // Signature string
    public static final String SIGNATURE_ATTRIBUTE = "xpub-info";

    // Section descriptor
    public static final SectionDescriptor[] SECTION_DESCRIPTOR =
        {
        new SectionDescriptor (EXAM_LANGUAGE_SECTION_NAME, false, false, null),
        new SectionDescriptor (EXAM_VERSION_SECTION_NAME, false, false, null),
        new SectionDescriptor (ITEMS_SECTION_NAME, false, true, ITEMS_SECTION_RECORD_COUNT)
        };


    /**
     * Every instance is bound to the "xpub-info" signature and to the three sections in
     * SECTION_DESCRIPTOR.
     */
    public AttributesInformationFile (String file) { super (file, SIGNATURE_ATTRIBUTE, SECTION_DESCRIPTOR); }


    //
    //  Interface methods
    //

    // Returns the "ExamLanguage" section
    public ExchangeFileSection getExamLanguageSection () throws ExchangeFileException {
        return getSection (EXAM_LANGUAGE_SECTION_NAME);
        }

    // Returns the "ExamVersion" section
    public ExchangeFileSection getExamVersionSection () throws ExchangeFileException {
        return getSection (EXAM_VERSION_SECTION_NAME);
        }

    // Returns the "Items" section
    public ExchangeFileSection getItemsSection () throws ExchangeFileException {
        return getSection (ITEMS_SECTION_NAME);
        }
    }
