/*
 * Gives the generic exchange-file base a "dm-control" signature and four section descriptors, then
 * exposes each section through a named accessor. The constructor hands the path, signature and
 * descriptor table to the base class, and every accessor looks its section up by the same name
 * constant used in that table. Authentication is the only section declared with a record-count
 * key.
 */
package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileSection;
import com.dorlera.xfile.SectionDescriptor;

//
//  The control exchange file uses the "dm-control" signature. It holds the appointment,
//  authentication, command and message ID sections.
//
public class ControlFile extends ExchangeFile
    {
    //
    //  Constants
    //

    // Appointment section constants
    public static final String APPOINTMENT_SECTION_NAME = "Appointment";
    public static final String APPOINTMENT_RECORD_COUNT = "NAppointmentCount";
    public static final String APPOINTMENT_REGISTRATION_ID = "X-AppointmentRegistrationID";

    // Authentication section
    public static final String AUTHENTICATION_SECTION_NAME = "Authentication";
    public static final String AUTHENTICATION_RECORD_COUNT = "NAuthenticationCount";
    public static final String AUTHENTICATION_USER_NAME = "X-AuthenticationUserName";
    public static final String AUTHENTICATION_PASSWORD = "X-AuthenticationPassword";

    /**
     * Groups the two per-record Authentication keys, user name first and password second.
     */
    public static final String[] AUTHENTICATION_FIELDS = { AUTHENTICATION_USER_NAME, AUTHENTICATION_PASSWORD };

    // Command section
    public static final String COMMANDS_SECTION_NAME = "Commands";
    /**
     * Key looked up inside the Commands section, not a section name.
     */
    public static final String COMMAND_REMOTE_LOGIN = "RemoteLogin";

    // Message ID Section
    public static final String MESSAGE_ID_SECTION_NAME = "MessageID";
    /**
     * Same string as MESSAGE_ID_SECTION_NAME, so the section and its key are both named
     * "MessageID".
     */
    public static final String MESSAGE_ID = "MessageID";

    // Signature string
    public static final String SIGNATURE_CTRL = "dm-control";

    // Section descriptors
    public static final SectionDescriptor[] SECTION_DESCRIPTORS =
        {
        new SectionDescriptor (APPOINTMENT_SECTION_NAME, false, false, null),
        new SectionDescriptor (AUTHENTICATION_SECTION_NAME, false, true, AUTHENTICATION_RECORD_COUNT),
        new SectionDescriptor (COMMANDS_SECTION_NAME, false, false, null),
        new SectionDescriptor (MESSAGE_ID_SECTION_NAME, false, false, null)
        };

    
    /**
     * The descriptor array is shared static state, so every ControlFile instance uses the same
     * section layout.
     */
    public ControlFile (String file) { super (file, SIGNATURE_CTRL, SECTION_DESCRIPTORS); }


    //
    //  Interface methods
    //

    // Returns the "Appointment" section
    public ExchangeFileSection getAppointmentSection () throws ExchangeFileException {
        // Uses the constant from the descriptor table, so renaming a section keeps the lookup and
        // the declaration in step.
        return getSection (APPOINTMENT_SECTION_NAME);
        }

    // Returns the "Authentication" section
    public ExchangeFileSection getAuthenticationSection () throws ExchangeFileException {
        // Returns the section declared with the NAuthenticationCount record-count key.
        return getSection (AUTHENTICATION_SECTION_NAME);
        }

    // Returns the "Commands" section
    public ExchangeFileSection getCommandsSection () throws ExchangeFileException {
        return getSection (COMMANDS_SECTION_NAME);
        }

    // Returns the "MessageID" section
    public ExchangeFileSection getMessageIDSection () throws ExchangeFileException {
        return getSection (MESSAGE_ID_SECTION_NAME);
        }
    }
