/*
 * Keeps a process-wide registry of typed attribute keys, looked up by XML name through BY_NAME and
 * by numeric id through BY_ID. Built-in keys register themselves during class initialization
 * through key(), which uses the name's hash code as the id. Other modules declare keys through
 * addAttributeKey. Stored content whose id is unknown is registered on the fly by readKey, flagged
 * as read, and a later addAttributeKey with the same id and name takes that instance over. Every
 * insertion goes through the synchronized register, so both maps always hold the same keys, while
 * lookups read the concurrent maps without locking.
 */
package vue.exam.core.content;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import vue.exam.driver.control.evaluators.VariableType;

/**
 * An open set of typed attribute keys. Each key has an id, the XML attribute name it is read
 * from (its {@code toString()}), a label, the class of its values and a default value. Keys are
 * registered by name and by id; other modules add their own keys with
 * {@link #addAttributeKey(int, String, String, Class, Object)}.
 */
public final class AttributeKey {

    /** Registered keys by XML name. */
    private static final Map<String, AttributeKey> BY_NAME = new ConcurrentHashMap<>();

    /** Registered keys by id; the id is what the node codec writes. */
    private static final Map<Integer, AttributeKey> BY_ID = new ConcurrentHashMap<>();

    /** A node without its own value takes the value of the node that holds it. */
    private static final int INHERITED = 1;

    /** Only the desktop driver (ATHENA) supports the attribute. */
    private static final int DESKTOP_ONLY = 2;

    /**
     * Static initializers run in textual order, so BY_NAME and BY_ID must stay declared above
     * these constants: register would otherwise find null maps and class initialization would
     * fail. Each built-in gets name.hashCode() as its id, so two names with equal hash codes would
     * make register throw during class initialization. A flags argument of 0 means the key is
     * neither inherited nor desktop-only.
     */
    public static final AttributeKey ACCEPTED_SECTION = key("accepted_section", String.class, null, 0);
    /**
     * One of the few keys with a non-null default: getDefault gives "ACCEPTED", where most keys
     * give null.
     */
    public static final AttributeKey ACCEPTED_VALUE = key("accepted_value", String.class, "ACCEPTED", 0);
    public static final AttributeKey ADJUSTMENT_ALLOWED = key("adjustment_allowed", Boolean.class, null, 0);
    public static final AttributeKey AFFECTS_COMPLETENESS = key("affects_completeness", Boolean.class, null, 0);
    public static final AttributeKey ALLOW_CHOICE_FOCUS = key("allow_choice_focus", Boolean.class, null, DESKTOP_ONLY);
    public static final AttributeKey ALLOW_COMMENTS = key("allow_comments", Boolean.class, null, 0);
    public static final AttributeKey ANCHOR = key("anchor", Object.class, null, 0);
    public static final AttributeKey ANSWER_FINAL = key("answer_final", Boolean.class, null, 0);
    public static final AttributeKey APPLICATIONS = key("applications", ContentNode[].class, null, 0);
    public static final AttributeKey ASSESSMENT_METADATA = key("assessment_metadata", ContentNode[].class, null, 0);
    public static final AttributeKey BACKGROUND = key("background", ContentNode.class, null, 0);
    public static final AttributeKey BACKGROUND_COLOR = key("background_color", String.class, null, 0);
    public static final AttributeKey BOOLEAN_OPERATION = key("boolean_operation", BooleanOperation.class, null, 0);
    public static final AttributeKey BORDER_COLOR = key("border_color", String.class, null, 0);
    public static final AttributeKey BORDER_NODE = key("border_node", ContentNode.class, null, 0);
    public static final AttributeKey BORDER_THICKNESS = key("border_thickness", Integer.class, null, 0);
    public static final AttributeKey BUTTON_ACTIONS = key("button_actions", ContentNode[].class, null, 0);
    public static final AttributeKey CASE_SENSITIVE = key("case_sensitive", Boolean.class, Boolean.FALSE, 0);
    public static final AttributeKey CASE_STUDY_TYPES = key("case_study_types", ContentNode[].class, null, 0);
    public static final AttributeKey CASE_STUDY_TYPE_KEY = key("case_study_type_key", String.class, null, 0);
    public static final AttributeKey CHILD_METADATA = key("child_metadata", ContentNode[].class, null, 0);
    public static final AttributeKey COMPARATOR_NAME = key("comparator_name", String.class, null, 0);
    public static final AttributeKey CONTENT_AREA_KEY = key("content_area_key", String.class, null, 0);
    public static final AttributeKey CONTENT_BALANCER = key("content_balancer", ContentNode.class, null, 0);
    /**
     * Desktop-only, so isSupported is false for this key on any platform other than ATHENA.
     */
    public static final AttributeKey CORRECT_RESPONSE_AVAILABLE = key("correct_response_available", AvailabilityOption.class, null, DESKTOP_ONLY);
    public static final AttributeKey CUT_SCORE = key("cut_score", String.class, null, 0);
    public static final AttributeKey DEFAULT_HOTKEYS_ENABLED = key("default_hotkeys_enabled", Boolean.class, null, DESKTOP_ONLY);
    public static final AttributeKey DELIVERY_HISTORY_ENABLED = key("delivery_history_enabled", Boolean.class, null, 0);
    public static final AttributeKey DIMENSIONS = key("dimensions", ContentNode[].class, null, 0);
    public static final AttributeKey DROP_DOWN_OPTION_IDENT = key("drop_down_option_ident", String.class, null, 0);
    public static final AttributeKey DURATION_ACTIONS = key("duration_actions", ContentNode[].class, null, 0);
    public static final AttributeKey DURATION_EVENTS = key("duration_events", ContentNode[].class, null, 0);
    /**
     * The default is a non-null String, so a node without its own trigger reports this text rather
     * than null.
     */
    public static final AttributeKey DURATION_TRIGGER = key("duration_trigger", String.class, "PT0S", 0);
    public static final AttributeKey END_ASSESSMENT_RESUMABLE = key("end_assessment_resumable", Boolean.class, null, DESKTOP_ONLY);
    public static final AttributeKey ENTER_CONFIRMATION = key("enter_confirmation", Boolean.class, null, 0);
    /**
     * The XML name is camel case with no underscores, so labelOf leaves it as one word and only
     * upper-cases the first letter, giving "EvaluatedWhen".
     */
    public static final AttributeKey EVALUATED_WHEN = key("evaluatedWhen", String.class, null, 0);
    public static final AttributeKey EVALUATION_ENGINE = key("evaluation_engine", EvaluationEngineType.class, null, 0);
    public static final AttributeKey EVALUATION_PARAMETERS = key("evaluation_parameters", ContentNode.class, null, 0);
    public static final AttributeKey EVALUATOR = key("evaluator", ContentNode[].class, null, 0);
    public static final AttributeKey EXAM_COMPONENT_COMPILED_VERSION = key("exam_component_compiled_version", String.class, null, 0);
    public static final AttributeKey EXAM_COMPONENT_CONFIGURATION = key("exam_component_configuration", String.class, null, 0);
    public static final AttributeKey EXAM_COMPONENT_NAME = key("exam_component_name", String.class, null, 0);
    public static final AttributeKey EXAM_COMPONENT_ORGANIZATION = key("exam_component_organization", String.class, null, 0);
    public static final AttributeKey EXAM_COMPONENT_REFERENCE = key("exam_component_reference", ContentNode.class, null, 0);
    public static final AttributeKey EXAM_COMPONENT_TARGET_VERSION = key("exam_component_target_version", String.class, null, 0);
    public static final AttributeKey EXHIBIT_WINDOW_NAME = key("exhibit_window_name", String.class, null, 0);
    public static final AttributeKey EXPECT_NEXT_ASSESSMENT = key("expect_next_assessment", Boolean.class, null, DESKTOP_ONLY);
    public static final AttributeKey EXPERIMENTAL_CONTENT = key("experimental_content", ContentNode.class, null, 0);
    public static final AttributeKey EXPOSURE_CONTROLLED = key("exposure_controlled", Boolean.class, null, DESKTOP_ONLY);
    public static final AttributeKey FAIL_VARIABLE_VALUE = key("fail_variable_value", String.class, null, 0);
    public static final AttributeKey FEEDBACK_MATERIALS = key("feedback_materials", ContentNode[].class, null, 0);
    public static final AttributeKey FILTER_CONDITIONS = key("filter_conditions", ContentNode[].class, null, 0);
    public static final AttributeKey FONT_FACE = key("font_face", String.class, null, 0);
    public static final AttributeKey FONT_SIZE = key("font_size", Integer.class, null, 0);
    public static final AttributeKey FONT_STYLE = key("font_style", String.class, null, 0);
    public static final AttributeKey GRAPHIC_DATA = key("graphic_data", byte[].class, null, 0);
    public static final AttributeKey HEIGHT = key("height", Integer.class, null, 0);
    public static final AttributeKey IMAGE_ID = key("image_id", String.class, null, 0);
    public static final AttributeKey IMAGE_ROLLOVER_ID = key("image_rollover_id", String.class, null, 0);
    public static final AttributeKey IMAGE_ROLLOVER_URI = key("image_rollover_uri", String.class, null, 0);
    public static final AttributeKey IMAGE_URI = key("image_uri", String.class, null, 0);
    public static final AttributeKey INCLUDE_SUB_VARS = key("include_sub_vars", Boolean.class, null, 0);
    public static final AttributeKey INDEX = key("index", Integer.class, null, 0);
    public static final AttributeKey INITIAL_RESPONSE = key("initial_response", Object.class, null, 0);
    public static final AttributeKey INPUT_COMPONENT_INDEX = key("input_component_index", Integer.class, null, 0);
    public static final AttributeKey INPUT_DISABLED = key("input_disabled", Boolean.class, null, 0);
    public static final AttributeKey INPUT_VALIDATION = key("input_validation", ContentNode.class, null, 0);
    public static final AttributeKey INPUT_VALIDATORS = key("input_validators", ContentNode[].class, null, 0);
    public static final AttributeKey INPUT_VARNAME = key("input_varname", String.class, null, 0);
    public static final AttributeKey INSETS = key("insets", String.class, null, 0);
    public static final AttributeKey INTRO_SECTION = key("intro_section", String.class, null, 0);
    public static final AttributeKey IRT_EVALUATION_TYPE = key("irt_evaluation_type", IRTEvaluationType.class, null, 0);
    public static final AttributeKey IS_MULTIPLE_RESPONSE = key("is_multiple_response", Boolean.class, null, 0);
    public static final AttributeKey ITEM = key("item", ContentNode.class, null, 0);
    public static final AttributeKey ITEM_COMPARATOR = key("item_comparator", ContentNode.class, null, 0);
    public static final AttributeKey ITEMS = key("items", ContentNode[].class, null, 0);
    public static final AttributeKey ITEM_REFERENCES = key("item_references", ContentNode[].class, null, 0);
    public static final AttributeKey ITEM_REFERENCE_LAYOUT = key("item_reference_layout", ContentNode.class, null, 0);
    public static final AttributeKey ITEM_STATE = key("item_state", String.class, null, 0);
    public static final AttributeKey LENGTH = key("length", Integer.class, null, 0);
    public static final AttributeKey LINKED_REFERENCE_ID = key("linked_reference_id", String.class, null, 0);
    public static final AttributeKey LIST_LABEL = key("list_label", String.class, null, 0);
    public static final AttributeKey LOFT_SETTINGS = key("loft_settings", String.class, null, 0);
    public static final AttributeKey LOGICAL_OPERATOR = key("logical_operator", BooleanOperation.class, null, 0);
    /**
     * The value class is the raw Map interface, so the key says nothing about the types of
     * entries.
     */
    public static final AttributeKey LOOKUP_TABLE = key("lookup_table", Map.class, null, 0);
    public static final AttributeKey MAPPING_SCALE = key("mapping_scale", String.class, null, 0);
    public static final AttributeKey MAX = key("max", String.class, null, 0);
    public static final AttributeKey MAX_COLUMNS = key("max_columns", Integer.class, null, 0);
    public static final AttributeKey MAX_ROWS = key("max_rows", Integer.class, null, 0);
    public static final AttributeKey METADATA_KEY = key("metadata_key", String.class, null, 0);
    public static final AttributeKey METADATA_VALUE = key("metadata_value", String.class, null, 0);
    public static final AttributeKey METADATA_VALUELIST = key("metadata_valuelist", List.class, null, 0);
    public static final AttributeKey METADATA_VALUEMAP = key("metadata_valuemap", Map.class, null, 0);
    public static final AttributeKey MIN = key("min", String.class, null, 0);
    public static final AttributeKey MIN_HEIGHT = key("min_height", Integer.class, null, 0);
    public static final AttributeKey MIN_WIDTH = key("min_width", Integer.class, null, 0);
    /**
     * Both bits are set (flags 3): the value is inherited from the holding node, with "nonlinear"
     * as the default when no node sets it, and the key is supported only on ATHENA.
     */
    public static final AttributeKey MODE_OF_NAVIGATION = key("mode_of_navigation", String.class, "nonlinear", INHERITED | DESKTOP_ONLY);
    public static final AttributeKey NDA = key("nda", ContentNode.class, null, 0);
    public static final AttributeKey NO_RESPONSE_CONFIRMATION = key("no_response_confirmation", Boolean.class, null, DESKTOP_ONLY);
    public static final AttributeKey OBJECTIVE_REFERENCES = key("objective_references", ContentNode[].class, null, 0);
    public static final AttributeKey OBJECTS_CONDITION = key("objects_condition", ContentNode[].class, null, 0);
    public static final AttributeKey OPERAND = key("operand", Object.class, null, 0);
    public static final AttributeKey OPERANDS = key("operands", List.class, null, 0);
    public static final AttributeKey OPERATOR = key("operator", String.class, null, 0);
    public static final AttributeKey OPERATORS = key("operators", ContentNode[].class, null, 0);
    public static final AttributeKey ORDERED_LIST_SCORE_ACTION = key("ordered_list_score_action", String.class, null, 0);
    public static final AttributeKey ORDERED_LIST_SCORE_ADJUSTMENT = key("ordered_list_score_adjustment", Double.class, null, 0);
    public static final AttributeKey ORDERED_LIST_TOKENS = key("ordered_list_tokens", String.class, null, 0);
    public static final AttributeKey ORDER_PARAMETERS = key("order_parameters", ContentNode.class, null, 0);
    public static final AttributeKey OUTCOME_VARIABLES = key("outcome_variables", ContentNode[].class, null, 0);
    public static final AttributeKey PAGE = key("page", ContentNode.class, null, 0);
    public static final AttributeKey PAGE_COMPONENTS = key("page_components", ContentNode[].class, null, 0);
    public static final AttributeKey PAGE_COMPONENT_INDEXES = key("page_component_indexes", Integer[].class, null, 0);
    public static final AttributeKey PAGE_LAYOUT = key("page_layout", ContentNode.class, null, 0);
    public static final AttributeKey PASSING_CONDITION = key("passing_condition", ContentNode.class, null, 0);
    public static final AttributeKey PASS_VARIABLE_VALUE = key("pass_variable_value", String.class, null, 0);
    public static final AttributeKey PRECISION = key("precision", Integer.class, null, 0);
    public static final AttributeKey PRECONDITION = key("precondition", ContentNode.class, null, 0);
    public static final AttributeKey PRINT = key("print", ContentNode.class, null, 0);
    /**
     * Like evaluatedWhen, the XML name has no underscore, so its label is "PromptCode".
     */
    public static final AttributeKey PROMPT_CODE = key("promptCode", String.class, null, 0);
    public static final AttributeKey RANK_ADJUSTERS = key("rank_adjusters", ContentNode[].class, null, 0);
    /**
     * The rank adjuster keys here and below default to numeric zero, not null, so a node that
     * leaves them out still yields a number.
     */
    public static final AttributeKey RANK_ADJUSTER_ADJUSTMENT = key("rank_adjuster_adjustment", Double.class, Double.valueOf(0.0), 0);
    public static final AttributeKey RANK_ADJUSTER_MAX = key("rank_adjuster_max", Integer.class, Integer.valueOf(0), 0);
    public static final AttributeKey RANK_ADJUSTER_MIN = key("rank_adjuster_min", Integer.class, Integer.valueOf(0), 0);
    public static final AttributeKey RANK_ADJUSTER_RANGES = key("rank_adjuster_ranges", ContentNode[].class, null, 0);
    public static final AttributeKey RANK_ADJUSTER_VALUE = key("rank_adjuster_value", Integer.class, Integer.valueOf(0), 0);
    public static final AttributeKey REFUSED_SECTION = key("refused_section", String.class, null, 0);
    public static final AttributeKey REFUSED_VALUE = key("refused_value", String.class, "REFUSED", 0);
    public static final AttributeKey RELATIONAL_OPERATOR = key("relational_operator", String.class, null, 0);
    public static final AttributeKey REPORTING_GROUPS = key("reporting_groups", ContentNode[].class, null, 0);
    public static final AttributeKey RESPONSES = key("responses", ContentNode[].class, null, 0);
    public static final AttributeKey RESPONSE_ACTIONS = key("response_actions", ContentNode[].class, null, 0);
    public static final AttributeKey RESPONSE_CONDITIONS = key("response_conditions", ContentNode[].class, null, 0);
    public static final AttributeKey RESPONSE_CONFIRMATION = key("response_confirmation", Boolean.class, null, DESKTOP_ONLY);
    public static final AttributeKey RESPONSE_MATERIAL_SELECTABLE = key("response_material_selectable", Boolean.class, null, DESKTOP_ONLY);
    public static final AttributeKey RESPONSE_NAME = key("response_name", String.class, null, 0);
    /**
     * Inherited but not desktop-only (flags 1), so isInherited is true and isSupported is true on
     * every platform.
     */
    public static final AttributeKey RESPONSE_REQUIRED = key("response_required", Boolean.class, null, INHERITED);
    public static final AttributeKey RESPONSE_RULE_SET = key("response_rule_set", ContentNode.class, null, 0);
    public static final AttributeKey RESPONSE_RULE_SETS = key("response_rule_sets", ContentNode[].class, null, 0);
    public static final AttributeKey RESPONSE_TYPE = key("response_type", String.class, null, 0);
    public static final AttributeKey REVIEW_POINTS = key("review_points", ContentNode[].class, null, 0);
    public static final AttributeKey ROUNDING_MODE = key("rounding_mode", String.class, null, 0);
    public static final AttributeKey RUBRICS = key("rubrics", ContentNode[].class, null, 0);
    public static final AttributeKey SCALE_MAX = key("scale_max", String.class, null, 0);
    public static final AttributeKey SCALE_MIN = key("scale_min", String.class, null, 0);
    public static final AttributeKey SCORED = key("scored", Boolean.class, null, 0);
    public static final AttributeKey SCRATCH_PAD_ALLOWED = key("scratch_pad_allowed", Boolean.class, null, DESKTOP_ONLY);
    public static final AttributeKey SELECTION = key("selection", ContentNode.class, null, 0);
    public static final AttributeKey SELECTION_NUMBER = key("selection_number", Integer.class, null, 0);
    public static final AttributeKey SELECTION_SET = key("selection_set", Boolean.class, Boolean.FALSE, 0);
    public static final AttributeKey SEQUENCE = key("sequence", Integer.class, null, 0);
    /**
     * Defaults to TRUE, unlike most Boolean keys here, and is supported only on ATHENA.
     */
    public static final AttributeKey SHOW_CHOICE_BUTTON = key("show_choice_button", Boolean.class, Boolean.TRUE, DESKTOP_ONLY);
    /**
     * Flags 3: isInherited checks 3 & 1 = 1, so it is inherited; isSupported checks 3 & 2 = 2, so
     * it is false for MINERVA.
     */
    public static final AttributeKey SHUFFLE = key("shuffle", Boolean.class, Boolean.FALSE, INHERITED | DESKTOP_ONLY);
    public static final AttributeKey SOURCE_WELL = key("source_well", ContentNode.class, null, 0);
    public static final AttributeKey SPREADSHEET_RESPONSES = key("spreadsheet_responses", String[].class, null, 0);
    public static final AttributeKey STATIC_MINIMUM = key("static_minimum", Integer.class, null, DESKTOP_ONLY);
    public static final AttributeKey STOPPING_RULE = key("stopping_rule", ContentNode.class, null, 0);
    public static final AttributeKey STOPPING_RULE_VARIABLE_NAME = key("stopping_rule_variable_name", String.class, null, 0);
    public static final AttributeKey SUPPORT_FILE_REFERENCE = key("support_file_reference", String.class, null, 0);
    public static final AttributeKey SYMBOL_PICKER_ENABLED = key("symbol_picker_enabled", Boolean.class, null, 0);
    public static final AttributeKey TARGET_WELL = key("target_well", ContentNode.class, null, 0);
    public static final AttributeKey TARGET_WELL_IDENT = key("target_well_ident", String.class, null, 0);
    public static final AttributeKey TEXT = key("text", String.class, null, 0);
    public static final AttributeKey TEXT_FIND_ENABLED = key("text_find_enabled", Boolean.class, null, DESKTOP_ONLY);
    public static final AttributeKey TEXT_FORMATTING = key("text_formatting", byte[].class, null, 0);
    public static final AttributeKey TEXT_HIGHLIGHTING_ENABLED = key("text_highlighting_enabled", Boolean.class, null, DESKTOP_ONLY);
    public static final AttributeKey TEXT_STRIKETHROUGH_ENABLED = key("text_strikethrough_enabled", Boolean.class, null, DESKTOP_ONLY);
    public static final AttributeKey TITLE = key("title", String.class, null, 0);
    public static final AttributeKey TOKENS = key("tokens", ContentNode[].class, null, 0);
    public static final AttributeKey TOKEN_IDENT = key("token_ident", String.class, null, 0);
    public static final AttributeKey URI = key("uri", String.class, null, 0);
    public static final AttributeKey VALUE = key("value", String.class, null, 0);
    public static final AttributeKey VARIABLES = key("variables", ContentNode[].class, null, 0);
    public static final AttributeKey VARIABLE_ALIAS = key("variable_alias", String.class, null, 0);
    /**
     * The constant's Java name differs from its XML name. selectorFromString needs "defaultval",
     * and the label comes out as "Defaultval".
     */
    public static final AttributeKey VARIABLE_DEFAULT_VALUE = key("defaultval", String.class, null, 0);
    public static final AttributeKey VARIABLE_MAX_VALUE = key("maxvalue", String.class, null, 0);
    public static final AttributeKey VARIABLE_MIN_VALUE = key("minvalue", String.class, null, 0);
    public static final AttributeKey VARIABLE_NAME = key("varname", String.class, null, 0);
    public static final AttributeKey VARIABLE_TYPE = key("vartype", VariableType.class, null, 0);
    /**
     * Inherited with a FALSE default, so an unset value falls back to the holding node and finally
     * to false.
     */
    public static final AttributeKey VIEW_EXHIBITS_COMPLETELY = key("view_exhibits_completely", Boolean.class, Boolean.FALSE, INHERITED);
    public static final AttributeKey VIEW_ITEM_COMPLETELY = key("view_item_completely", Boolean.class, Boolean.FALSE, INHERITED);
    public static final AttributeKey VIEW_MODE = key("view_mode", String.class, null, 0);
    public static final AttributeKey WEIGHT_DISTRIBUTION = key("weight_distribution", String.class, null, 0);
    public static final AttributeKey WHITESPACE = key("whitespace", String.class, null, 0);
    public static final AttributeKey WIDTH = key("width", Integer.class, null, 0);
    public static final AttributeKey WINDOW_MANAGER_ALLOWED = key("window_manager_allowed", Boolean.class, null, 0);
    public static final AttributeKey X_COORD = key("x_coord", Integer.class, null, 0);
    public static final AttributeKey Y_COORD = key("y_coord", Integer.class, null, 0);

    /**
     * The id is final because BY_ID is keyed on it and ids are what the codec writes.
     */
    private final int id;
    private final String name;
    /**
     * Label, value class and default are not final: register overwrites them when a declaration
     * takes over a key first registered by readKey.
     */
    private String label;
    private Class<?> valueClass;
    private Object defaultValue;
    /**
     * Flags are fixed at construction; a takeover copies label, class and default but not flags.
     * This changes nothing, because only addAttributeKey (always flags 0) can take over a read
     * key.
     */
    private final int flags;
    /** Registered only because stored content was read; the key's declaration takes it over. */
    private boolean read;

    /**
     * Private, so every instance goes through register and ends up in both maps, or is discarded
     * when register throws.
     */
    private AttributeKey(final int id, final String name, final String label, final Class<?> valueClass,
            final Object defaultValue, final int flags) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.valueClass = valueClass;
        this.defaultValue = defaultValue;
        this.flags = flags;
    }

    /**
     * Registers a new key.
     *
     * @param id the key's id, unique among all keys
     * @param name the XML attribute name, unique among all keys
     * @param label the name shown to users
     * @param valueClass the class of the key's values
     * @param defaultValue the value of a node that has none, may be null
     * @return the new key, or the key that content read from a store registered under the id
     *         and name, which now takes this label, value class and default
     * @throws IllegalArgumentException if the id or the name is already registered
     */
    public static AttributeKey addAttributeKey(final int id, final String name, final String label,
            final Class<?> valueClass, final Object defaultValue) {
        // Flags are 0, so keys added by modules are never inherited and isSupported is true for
        // them on every platform.
        return register(new AttributeKey(id, name, label, valueClass, defaultValue, 0));
    }

    /**
     * Finds a key by its XML attribute name.
     *
     * @throws NoSuchElementException if no key has that name
     */
    public static AttributeKey selectorFromString(final String name) {
        // ConcurrentHashMap.get rejects a null key with NullPointerException. The null check turns
        // a null name into the same NoSuchElementException as an unknown one.
        final AttributeKey key = (name == null) ? null : BY_NAME.get(name);
        if (key == null) {
            throw new NoSuchElementException("Unknown attribute: " + name);
        }
        return key;
    }

    /**
     * Whether the delivery platform supports the attribute. The web driver (MINERVA) lacks the
     * desktop-only settings.
     */
    public static boolean isSupported(final AttributeKey key, final Platform.DeliveryPlatform platform) {
        // ATHENA accepts every key; any other platform accepts a key only when its DESKTOP_ONLY
        // bit is clear. For example, ALLOW_CHOICE_FOCUS (flags 2) is rejected for MINERVA, while
        // TITLE (flags 0) is accepted.
        return platform == Platform.DeliveryPlatform.ATHENA || (key.flags & DESKTOP_ONLY) == 0;
    }

    /** The key with the given id, or null. */
    static AttributeKey forId(final int id) {
        // A lock-free read, so it may run while another thread is registering. It returns null
        // rather than throwing when the id is unknown.
        return BY_ID.get(id);
    }

    /**
     * The key with the id. An id no key has yet is registered with the name, as its label too,
     * so that stored content reads in a program that has not declared its keys.
     */
    static synchronized AttributeKey readKey(final int id, final String name, final Class<?> valueClass) {
        // The class is initialized before this static method can run, so every built-in key is
        // already registered by now. A hit returns the existing key as it is, and the name and
        // valueClass of this call are not used.
        AttributeKey key = BY_ID.get(id);
        if (key == null) {
            // Uses the name as the label and a null default. If the name is already registered
            // under a different id, register throws IllegalArgumentException instead of creating
            // the key.
            key = register(new AttributeKey(id, name, name, valueClass, null, 0));
            // Setting read after register is still inside this synchronized method, which holds
            // the same class lock as register. No other registration can see the key before it is
            // marked as read.
            key.read = true;
        }
        return key;
    }

    private static AttributeKey key(final String name, final Class<?> valueClass, final Object defaultValue,
            final int flags) {
        // String.hashCode is fixed by the Java language specification, so a built-in key gets the
        // same id in every run. That keeps stored ids readable across program runs.
        return register(new AttributeKey(name.hashCode(), name, labelOf(name), valueClass, defaultValue, flags));
    }

    /** The label of a built-in key or node type: "show_choice_button" gives "Show Choice Button". */
    static String labelOf(final String name) {
        // Splits on underscores and capitalizes each word's first letter, so "x_coord" gives "X
        // Coord". Each segment must be non-empty: a leading or doubled underscore, or an empty
        // name, makes charAt(0) throw StringIndexOutOfBoundsException.
        final StringBuilder label = new StringBuilder();
        for (final String word : name.split("_")) {
            // A space goes before every word but the first; the rest of each word is kept as
            // written, so inner capitals survive.
            label.append(label.length() == 0 ? "" : " ")
                 .append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return label.toString();
    }

    private static synchronized AttributeKey register(final AttributeKey key) {
        // Takeover applies only when an existing key came from readKey and matches on both name
        // and id. The existing instance is returned, so nodes that already hold it see the
        // declared label, class and default.
        final AttributeKey known = BY_NAME.get(key.name);
        if (known != null && known.read && known.id == key.id) {
            known.label = key.label;
            known.valueClass = key.valueClass;
            known.defaultValue = key.defaultValue;
            // Clearing the flag means a second declaration of the same key no longer matches the
            // takeover case and fails the duplicate check below.
            known.read = false;
            return known;
        }
        // Any clash on name or id throws, including a read key with the same name but another id,
        // or a declared key being declared again.
        if (BY_NAME.containsKey(key.name) || BY_ID.containsKey(key.id)) {
            throw new IllegalArgumentException("Duplicate attribute key: " + key.name + " (" + key.id + ")");
        }
        // Both puts happen under the class lock, so the name map and the id map always hold the
        // same set of keys.
        BY_NAME.put(key.name, key);
        BY_ID.put(key.id, key);
        return key;
    }

    /**
     * Package-private, like forId and readKey, so the id→key mapping is used only inside this
     * package.
     */
    int getId() {
        return id;
    }

    /** Whether a node without its own value takes the value of the node holding it. */
    boolean isInherited() {
        // For example, VIEW_ITEM_COMPLETELY (flags 1) gives true, while ALLOW_CHOICE_FOCUS (flags
        // 2) gives 2 & 1 = 0, that is false.
        return (flags & INHERITED) != 0;
    }

    /** The value of a node that has none of its own; may be null. */
    public Object getDefault() {
        // Null for most keys, and for every key registered by readKey until a declaration takes it
        // over.
        return defaultValue;
    }

    /**
     * For a key registered by readKey, this is its XML name until addAttributeKey takes the key
     * over.
     */
    public String getLabel() {
        return label;
    }

    /** The class of the key's values, used to convert XML text into values. */
    public Class<?> getValueClass() {
        // For a key registered by readKey, this is the class the reader passed, until a
        // declaration replaces it.
        return valueClass;
    }

    /** The XML attribute name. */
    @Override
    public String toString() {
        // Returns the XML name, not the label, so selectorFromString(key.toString()) finds the
        // same key again.
        return name;
    }
}
