package com.dorlera.exam.compiler.project;

import com.dorlera.util.Validator;

/**
 * Each constant carries the option name as written in the exam input file, and toString returns
 * that name, not the constant name.
 */
public enum OptionsSectionField {
	
	ACCESSIBILITY_VALIDATION_ENABLED ("AccessibilityValidationEnabled"),
    APP_DIR ("AppDir"),
    ARCHIVE_ENABLED ("ArchiveEnabled"),
    DEFAULT_PREVUE_VIEW_MODE ("DefaultPreVUEViewMode"),
    DEFAULT_PREVUE_VIEW_SIZE ("DefaultPreVUEViewSize"),
 	DEBUG_OUTPUT_ENABLED ("DebugOutputEnabled"),
    ENCRYPTER ("Encrypter"),
    ERROR_LIMIT ("ErrorLimit"),
    EXAM_DEBUG_ENABLED ("ExamDebugEnabled"),
    MEDIA_DIR ("MediaDir"),
    PUBLISHED_CLIENT_VERSION ("PublishedClientVersion"),
    PUBLISHED_EXAM_NAME ("PublishedExamName"),
    PUBLISHED_GUID ("PublishedGUID"),
    PUBLISHED_LANGUAGE_CODE ("PublishedLanguageCode"),
    PUBLISHED_TRANSLATED_TITLE ("PublishedTranslatedTitle"),
    PUBLISHED_TYPE ("PublishedType"),
    REPOSITORY_PATH ("RepositoryPath"),
    REPOSITORY_TYPE ("RepositoryType"),
    RESOURCE_CONTAINER ("ResourceContainer"),
    SCORING_INFORMATION_FILE ("ScoringInformationFile"),
    SCORE_REPORT ("ScoreReport"),
    /**
     * The constant name and the file name differ here. Lookups go by "WebValidationEnabled".
     */
    ZFA_VALIDATION_ENABLED ("WebValidationEnabled");

    /**
     * Constructor that sets this enum's to fieldName
     * Each enum name represents an options section field
     */
    OptionsSectionField(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Uses the field param to map from the options section field to
     * the options section field enum value.  For example "APPDIR"
     * maps to OptionsSectionField.APP_DIR
     *
     * @param field String option name from the exam input file
     * @return OptionsSectionField that maps from the option name
     */
    public static OptionsSectionField memberFromField(String field) {
        //Validate incoming params
        Validator.notNull("field", field);

        // Matching is case-insensitive against the file name, not the constant name. An unknown
        // name returns null rather than throwing, and a null name is rejected by Validator.
        OptionsSectionField[] options = OptionsSectionField.values();
        OptionsSectionField result = null;
        for(OptionsSectionField configOptions : options) {
            if(field.equalsIgnoreCase(configOptions.fieldName)) {
                result = configOptions;
                break;
            }
        }
        return result;
    }

    public String toString(){
        return fieldName;
    }

    private final String fieldName;
}
