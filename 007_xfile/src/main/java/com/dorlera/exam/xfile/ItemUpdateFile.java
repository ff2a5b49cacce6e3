/*
 * Builds and reads item-update exchange files whose single Updates section holds one record per
 * item update. The constructor sets the signature version and registers a five-field Updates
 * section with NUpdates as its count field. addItem then appends records keyed by the current
 * record count ("0", "1", ...). It joins the five values with commas in that same field order and
 * writes null values as empty. For example, a null exam GUID, master "A", item "B", null reason
 * and limit "3" give ",A,B,,3".
 */
package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileSection;
import com.dorlera.xfile.SectionDescriptor;

import java.util.ArrayList;

import vue.core.util.ScopedUID;

public class ItemUpdateFile extends ExchangeFile
{
  public final static String SIGNATURE = "certs-update";
  
  /**
   * Written into the signature in the constructor, right after the superclass constructor has run.
   */
  public final static int SIG_VERSION = 1;
  
  public final static String UPDATES_SECTION_NAME = "Updates";
  
  /**
   * Count field name for the Updates section, shared by the descriptor and the section built in
   * the constructor.
   */
  public final static String UPDATES_SECTION_COUNT_FILED_NAME = "NUpdates";
  
   // UPDATE_FILE_STRUCTURE
  public final static SectionDescriptor[] SECTION_DESCRIPTORS =
  {
    new SectionDescriptor(UPDATES_SECTION_NAME, false, true, UPDATES_SECTION_COUNT_FILED_NAME)
  };

  // the following are fields in the UPDATES section
  private final static String EXAM_GUID = "ExamGUID";
  
  private final static String ITEM_MASTER_GUID = "ItemMasterGUID";
  
  private final static String ITEM_REVISION_GUID = "ItemGUID";
  
  private final static String MASKED_REASON = "MaskedReason";
  
  private final static String EXPO_LIMIT = "ExposureLimit";
  
  // end of UPDATE_FILE_STRUCTURE
  
  private ExchangeFileSection items;
  
  public ItemUpdateFile(String name)
  {
    super(name, SIGNATURE, SECTION_DESCRIPTORS);
    getSignature().setVersion(SIG_VERSION);
    
    // The list order fixes the column order; addItem joins its values in the same order, so the
    // two must change together.
    ArrayList<String> fields = new ArrayList(5);
    fields.add(EXAM_GUID);
    fields.add(ITEM_MASTER_GUID);
    fields.add(ITEM_REVISION_GUID);
    fields.add(MASKED_REASON);
    fields.add(EXPO_LIMIT);
    // The section is created against this file and registered with putSection under
    // UPDATES_SECTION_NAME.
    items = new ExchangeFileSection(this, UPDATES_SECTION_NAME, UPDATES_SECTION_COUNT_FILED_NAME, fields.toArray(new String[fields.size()]));
    // put in ExchangeFile
    putSection(items);     
  }

  // --------------------------------------------------------------------------
  public void addItem(ScopedUID examGUID,
                       ScopedUID itemMasterGUID,
                       ScopedUID itemGUID,
                       ItemMaskReason maskedReason,
                       String exposureLimit)
    throws ExchangeFileException                               
  {
    // records are keyed by their running index in the section
    items.putRecord(String.valueOf(items.getRecordCount()),
                    (examGUID == null ? "" : examGUID.toString()) + ","
                    + (itemMasterGUID == null ? "" : itemMasterGUID.toString()) + ","
                    + (itemGUID == null ? "" : itemGUID.toString()) + ","
                    + (maskedReason == null ? "" : maskedReason.toString()) + ","
                    + (exposureLimit == null ? "" : exposureLimit)); 
  }
  
  // --------------------------------------------------------------------------
  public ExchangeFileSection getUpdatesSection() throws ExchangeFileException
  {
    // Looks the Updates section up by name through the inherited getSection.
    return getSection(UPDATES_SECTION_NAME);
  }
}
