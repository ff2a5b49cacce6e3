package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileSection;
import com.dorlera.xfile.SectionDescriptor;

//
//  The Asset Information exchange file uses the "wks-bind" signature. It holds a single "Binding" section.
//
public class AssetInformationFile extends ExchangeFile
    {
    //
    //  Constants
    //

    // Binding section constants
    public static final String BINDING_SECTION_NAME = "Binding";
    /**
     * These are keys inside the Binding section. They are matched as literal strings, so renaming
     * one changes what is read from existing files.
     */
    public static final String BINDING_TYPE = "Type";
    public static final String BINDING_ASSET_ID = "AssetID";
    public static final String BINDING_BINDING_ID = "BindingID";

    // Signature string
    public static final String SIGNATURE_WKS = "wks-bind";

    // Section descriptors
    public static final SectionDescriptor[] SECTION_DESCRIPTORS =
        {
        new SectionDescriptor (BINDING_SECTION_NAME, false, false, null)
        };


    /**
     * Every instance is bound to the "wks-bind" signature and to the single Binding section
     * declared above.
     */
    public AssetInformationFile (String file) { super (file, SIGNATURE_WKS, SECTION_DESCRIPTORS); }


    //
    //  Interface methods
    //

    // Returns the "Binding" section
    public ExchangeFileSection getBindingSection () throws ExchangeFileException {
        return getSection (BINDING_SECTION_NAME);
        }
    }
