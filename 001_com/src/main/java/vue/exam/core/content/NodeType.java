package vue.exam.core.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An open set of content node types. Each type has a name (its {@code toString()}), a label and
 * the {@link NodeValidator} that checks nodes of the type. Other modules add their own types with
 * {@link #addNodeType(String, String, NodeValidator)}.
 */
public final class NodeType {

    /** Registered types by name. */
    private static final Map<String, NodeType> BY_NAME = new ConcurrentHashMap<>();

    /** The validator of the built-in types: every attribute is accepted, nothing is checked. */
    private static final NodeValidator ACCEPT_ALL = new NodeValidator() {
        @Override
        public boolean accepts(final AttributeKey key) {
            return true;
        }

        @Override
        public NodeFault[] validate(final ContentNode node) {
            return EMPTY_FAULT_LIST;
        }
    };

    public static final NodeType ADD_ACTION = type("add_action");
    public static final NodeType AND_OBJECTS = type("and_objects");
    public static final NodeType APPLICATION = type("application", false);
    public static final NodeType ASSESSMENT = type("assessment");
    public static final NodeType BACKGROUND = type("background");
    public static final NodeType BAYESIAN_ITEM_COMPARATOR = type("bayesian_item_comparator");
    public static final NodeType BLOCK = type("block");
    public static final NodeType BORDER = type("border");
    public static final NodeType CASE_STUDY_CONTENT_BALANCER = type("case_study_content_balancer");
    public static final NodeType CASE_STUDY_TYPE = type("case_study_type");
    public static final NodeType CHEATING_OCCURRED_OPERATOR = type("cheating_occurred_operator");
    public static final NodeType COMBO_BOX = type("combo_box");
    public static final NodeType COMPARISON_INPUT_VALIDATOR = type("comparison_input_validator");
    public static final NodeType DIMENSION = type("dimension");
    public static final NodeType DIVIDE_ACTION = type("divide_action");
    public static final NodeType DROP_DOWN_ITEM = type("drop_down_item");
    public static final NodeType DURATION_EVENT = type("duration_event");
    public static final NodeType EQUALITY_OPERATOR = type("equality_operator");
    public static final NodeType EVALUATION = type("evaluation");
    /** The node of a plug-in (exam component) extension, which its responses reference. */
    public static final NodeType EXAM_COMPONENT = type("exam_component");
    public static final NodeType EXPERIMENTAL_CONTENT_FIXED = type("experimental_content_fixed");
    public static final NodeType EXPERIMENTAL_CONTENT_INTERVAL = type("experimental_content_interval");
    public static final NodeType FEEDBACK_MATERIAL = type("feedback_material");
    public static final NodeType GREATER_THAN_OPERATOR = type("greater_than_operator");
    public static final NodeType INITIAL_BAYESIAN_ITEM_COMPARATOR = type("initial_bayesian_item_comparator");
    public static final NodeType INITIAL_MAXIMUM_INFORMATION_ITEM_COMPARATOR = type("initial_maximum_information_item_comparator");
    public static final NodeType INITIAL_TPC_ITEM_COMPARATOR = type("initial_tpc_item_comparator");
    public static final NodeType ITEM = type("item");
    public static final NodeType ITEM_REFERENCE = type("item_reference");
    public static final NodeType LESS_THAN_OPERATOR = type("less_than_operator");
    public static final NodeType LOCK_RESPONSE = type("lock_response");
    public static final NodeType LOFT_ORDERING_PARAMETERS = type("loft_ordering_parameters");
    public static final NodeType LOGICAL_INPUT_VALIDATOR = type("logical_input_validator");
    public static final NodeType LOGICAL_OPERATOR = type("logical_operator");
    public static final NodeType MATERIAL_BUTTON = type("material_button");
    public static final NodeType MAXIMUM_INFORMATION_ITEM_COMPARATOR = type("maximum_information_item_comparator");
    public static final NodeType MESSAGE_ACTION = type("message_action");
    public static final NodeType METADATA = type("metadata");
    public static final NodeType MULTIPLE_CHOICE_ITEM = type("multiple_choice_item");
    public static final NodeType MULTIPLY_ACTION = type("multiply_action");
    public static final NodeType NDA = type("nda");
    public static final NodeType NOT_OBJECTS = type("not_objects");
    public static final NodeType OBJECTIVE = type("objective");
    public static final NodeType OBJECTS_CONDITION = type("objects_condition");
    public static final NodeType OBJECT_BANK = type("object_bank");
    public static final NodeType ORDERED_LIST_COMPONENT = type("ordered_list_component");
    public static final NodeType ORDERED_LIST_ITEM = type("ordered_list_item");
    public static final NodeType OR_OBJECTS = type("or_objects");
    public static final NodeType OUTCOMES_ITEMSTATE = type("outcomes_itemstate");
    public static final NodeType OUTCOMES_METADATA = type("outcomes_metadata");
    public static final NodeType OUTCOMES_SCORED = type("outcomes_scored");
    public static final NodeType PAGE = type("page");
    public static final NodeType PDF = type("pdf", false);
    public static final NodeType PLUGIN_RESPONSE_ITEM = type("plugin_response_item");
    public static final NodeType PRECISION_INPUT_VALIDATOR = type("precision_input_validator");
    public static final NodeType RANDOM_ORDERING_PARAMETERS = type("random_ordering_parameters");
    public static final NodeType RANDOM_WEIGHTED_ORDERING_PARAMETERS = type("random_weighted_ordering_parameters");
    public static final NodeType RANGE_CONTENT_BALANCER = type("range_content_balancer");
    public static final NodeType RANGE_RANK_ADJUSTER = type("range_rank_adjuster");
    public static final NodeType RANK_ADJUSTER_RANGE = type("rank_adjuster_range");
    public static final NodeType REFERENCE = type("reference");
    public static final NodeType REPORTING_GROUP = type("reporting_group");
    public static final NodeType RESPONSE = type("response");
    public static final NodeType RESPONSE_COMPARISON_OPERATOR = type("response_comparison_operator");
    public static final NodeType REVIEW_POINT = type("review_point");
    public static final NodeType RUBRIC = type("rubric");
    public static final NodeType SCORE_ADJACENT_ABSOLUTE = type("score_adjacent_absolute");
    public static final NodeType SCORE_ADJACENT_RELATIVE = type("score_adjacent_relative");
    public static final NodeType SCORE_DICHOTOMOUS = type("score_dichotomous");
    public static final NodeType SCRIPTED_ORDERING = type("scripted_ordering");
    public static final NodeType SECTION = type("section");
    public static final NodeType SELECTION = type("selection");
    public static final NodeType SEQUENTIAL_ORDERING_PARAMETERS = type("sequential_ordering_parameters");
    public static final NodeType SET_ACTION = type("set_action");
    public static final NodeType SET_MAX_ACTION = type("set_max_action");
    public static final NodeType SOURCE_WELL = type("source_well");
    public static final NodeType SPEADSHEET_MATERIAL = type("speadsheet_material", false);
    public static final NodeType SPLIT_COMPOSITE_LAYOUT = type("split_composite_layout");
    public static final NodeType SPREADSHEET_RESPONSE_COMPONENT = type("spreadsheet_response_component", false);
    public static final NodeType SPREADSHEET_RESPONSE_ITEM = type("spreadsheet_response_item", false);
    public static final NodeType STOPPING_RULE = type("stopping_rule");
    public static final NodeType SUBTRACT_ACTION = type("subtract_action");
    public static final NodeType SUPPORT_FILE = type("support_file");
    public static final NodeType TABBED_WINDOW = type("tabbed_window");
    public static final NodeType TARGET_WELL = type("target_well");
    public static final NodeType TEXT = type("text");
    public static final NodeType TOKEN = type("token");
    public static final NodeType TPC_ITEM_COMPARATOR = type("tpc_item_comparator");
    public static final NodeType UNANSWERED_OPERATOR = type("unanswered_operator");
    public static final NodeType VANTAGE_EVALUATION = type("vantage_evaluation");
    public static final NodeType VARIABLE = type("variable");
    public static final NodeType VARIABLE_COMPARISON_OPERATOR = type("variable_comparison_operator");
    public static final NodeType VUE_ADAPTIVE_ORDERING = type("vue_adaptive_ordering");
    public static final NodeType WORD_COUNT_INPUT_VALIDATOR = type("word_count_input_validator");

    // The parameter nodes of the score models (ScoreModel.getNodeType()).
    public static final NodeType ARITHMETIC_PARAMETERS = type("arithmetic_parameters");
    public static final NodeType CLONE_PARAMETERS = type("clone_parameters");
    public static final NodeType MAPPED_PARAMETERS = type("mapped_parameters");
    public static final NodeType NDA_PARAMETERS = type("nda_parameters");
    public static final NodeType PASS_FAIL_PARAMETERS = type("pass_fail_parameters");
    public static final NodeType SCALED_SCORE_PARAMETERS = type("scaled_score_parameters");
    public static final NodeType SUM_OF_SCORES_PARAMETERS = type("sum_of_scores_parameters");

    private final String name;
    private String label;
    private NodeValidator validator;
    private final boolean webSupported;
    /** Registered only because stored content was read; the type's declaration takes it over. */
    private boolean read;

    private NodeType(final String name, final String label, final NodeValidator validator,
            final boolean webSupported) {
        this.name = name;
        this.label = label;
        this.validator = validator;
        this.webSupported = webSupported;
    }

    /**
     * Registers a new node type.
     *
     * @param name the type name, unique among all types
     * @param label the name shown to users
     * @param validator checks the nodes of the type
     * @return the new type, or the type that content read from a store registered under the
     *         name, which now takes this label and validator
     * @throws IllegalArgumentException if the name is already registered
     */
    public static NodeType addNodeType(final String name, final String label, final NodeValidator validator) {
        return register(new NodeType(name, label, validator, true));
    }

    /**
     * Finds a type by its name.
     *
     * @throws NoSuchElementException if no type has that name
     */
    public static NodeType selectorFromString(final String name) {
        final NodeType type = (name == null) ? null : BY_NAME.get(name);
        if (type == null) {
            throw new NoSuchElementException("Unknown node type: " + name);
        }
        return type;
    }

    /**
     * The type with the name. A name no type has yet is registered, with the name as its label,
     * so that stored content reads in a program that has not declared its types.
     */
    static synchronized NodeType readType(final String name) {
        NodeType type = BY_NAME.get(name);
        if (type == null) {
            type = register(new NodeType(name, name, ACCEPT_ALL, true));
            type.read = true;
        }
        return type;
    }

    /**
     * Whether the delivery platform supports nodes of the type. The web driver (MINERVA) cannot
     * show content that needs a desktop application (spreadsheets, PDF, external applications).
     */
    public static boolean isSupported(final NodeType type, final Platform.DeliveryPlatform platform) {
        return platform == Platform.DeliveryPlatform.ATHENA || type.webSupported;
    }

    private static NodeType type(final String name) {
        return type(name, true);
    }

    private static NodeType type(final String name, final boolean webSupported) {
        return register(new NodeType(name, AttributeKey.labelOf(name), ACCEPT_ALL, webSupported));
    }

    private static synchronized NodeType register(final NodeType type) {
        final NodeType known = BY_NAME.get(type.name);
        if (known != null && known.read) {
            known.label = type.label;
            known.validator = type.validator;
            known.read = false;
            return known;
        }
        if (known != null) {
            throw new IllegalArgumentException("Duplicate node type: " + type.name);
        }
        BY_NAME.put(type.name, type);
        return type;
    }

    public String getLabel() {
        return label;
    }

    public NodeValidator getValidator() {
        return validator;
    }

    /**
     * Checks a node of this type: the validator's own faults, plus one fault for each attribute
     * set on the node that the validator does not accept.
     */
    public NodeFault[] validate(final ContentNode node) {
        final List<NodeFault> faults = new ArrayList<>(Arrays.asList(validator.validate(node)));
        for (final AttributeKey key : node.getAttributeMap().keySet()) {
            if (!validator.accepts(key)) {
                faults.add(new NodeFault(true, "Attribute '" + key + "' is not allowed on " + node));
            }
        }
        return faults.isEmpty() ? NodeValidator.EMPTY_FAULT_LIST : faults.toArray(new NodeFault[0]);
    }

    /** The type name. */
    @Override
    public String toString() {
        return name;
    }
}
