package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.driver.control.evaluators.dsl.VariableToFind;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.EvaluationEngineType;
import vue.exam.driver.control.evaluators.DoubleVariable;
import vue.exam.driver.control.evaluators.IntegerVariable;
import vue.exam.driver.control.evaluators.StringVariable;
import vue.exam.driver.control.evaluators.Variable;

/**
 * This mapped evaluation engine spec can take three forms
 * <ul>
 * <li><code>INTERPOLATIVE</code> mapping scale,</li>
 * <li><code>NOMINAL</code> mapping string scale or </li>
 * <li>one of the continuous mapping scales, which include,
 * <ul>
 * <li><code>CONTINUOUS_ROUND_UP</code>,</li>
 * <li><code>CONTINUOUS_ROUND_DOWN</code>,</li>
 * <li><code>CONTINUOUS_ROUND_CEILING</code>,</li>
 * <li><code>CONTINUOUS_ROUND_FLOOR</code>,</li>
 * <li><code>CONTINUOUS_ROUND_HALF_DOWN</code>,</li>
 * <li><code>CONTINUOUS_ROUND_HALF_EVEN</code>,</li>
 * <li><code>CONTINUOUS_ROUND_HALF_UP</code>, and</li>
 * <li><code>CONTINUOUS</code></li>
 * </ul>
 * </li>
 * </ul>
 * 
 * <p>
 * A simple example of a nominal mapped evaluation engine spec is,
 * </p>
 * 
 * <pre>
 * <code>mapped ... :mapping-scale "NOMINAL"
 *   :lookup-key "a" :lookup-value "0.5"
 *   :lookup-key "b" :lookup-value "1.5"
 *   :lookup-key "c" :lookup-value "2.5"
 *   :lookup-key "d" :lookup-value "3.5";
 * </code>
 * </pre>
 * 
 * <p>
 * In the very simple example above the keys "a", "b", "c", and "d" have the
 * values "0.5", "1.5", "2.5", and "3.5" mapped to them respectively.  "Nominal
 * mapping" is a simple key-value matching strategy.
 * </p>
 * 
 * <p>Every continuous scale corresponds to a 
 * {@link java.math.RoundingMode} constant.
 * </p>
 * 
 * <p>
 * Continuous scaling is not scaling at all.  The method used to retrieve a key
 * or mapping value from the candidates response variable value is determined
 * by the selected {@link java.math.RoundingMode} constant.  In example, the
 * lookup table may contain four keys with the values
 * <code>{1.0, 2.0, 3.0, 4.0}</code> respectively.  
 * </p>
 * 
 * <p>
 * If the <code>ROUND_CEILING</code> rounding method is selected, then the
 * candidates response variable (assume the candidate response was <code>
 * 2.5</code>) would be mapped to the value at 2.5's ceiling, or <code>3.0
 * </code>.
 * </p>
 * 
 * <p>
 * Should the scoring evaluation engine spec use the <code>INTERPOLATIVE
 * </code> scaling method, then the class will perform a linear interpolation
 * between the two keys surrounding the candidate response.
 * </p>
 * 
 * <p>
 * Caution must be taken in the development of the MappedEvaluationEngine
 * spec when using nominal scaling.  An example of a mistaken mapping that would
 * be accepted is,
 * </p>
 * 
 * <pre>
 * <code>mapped ... :mapping-scale "NOMINAL"
 *   :lookup-key "a" :lookup-value "0.5"
 *   :lookup-key "b" :lookup-value "1.5"
 *   :lookup-key "c" :lookup-value "2.5"
 *   :lookup-key "4" :lookup-value "3.5";
 * </code>
 * </pre>
 * 
 * <p>
 * In the example from above where keys "a", "b", "c", and "4" are mapped to 
 * values "0.5", "1.5", "2.5" and "3.5" respectively, the key "4" was mistakenly
 * provided instead of the character string "d".
 * </p>
 * 
 * <p>
 * A very small spec example of a continuous mapped evaluation engine spec 
 * is,
 * </p>
 * 
 * <pre>
 * <code>mapped ... :mapping-scale "CONTINUOUS"
 *   :lookup-key "0" :lookup-value "fail" 
 *   :lookup-key "100" :lookup-value "pass";
 * </code>
 * </pre>
 */
public final class MappedEvaluator
extends BaseEvaluationEngine {
	/**
	 * Name of the single variable every computer here produces. MappedSpec keys its alias under
	 * the same string, so the two must stay equal.
	 */
	private static final String MAPPED_VALUE = "MAPPED_VALUE";
	private static final String NOMINAL_SCALE_MAPPING = "NOMINAL";
	private static final String INTERPOLATIVE_SCALE_MAPPING = "INTERPOLATIVE";

	/** Mapping scale that may be interpreted as being continuous. */
	public static final Collection<String> CONTINUOUS_SCALES= new HashSet<String>(Arrays.asList(
		"CONTINUOUS_ROUND_CEILING",
		"CONTINUOUS_ROUND_DOWN",
		"CONTINUOUS_ROUND_FLOOR",
		"CONTINUOUS_ROUND_HALF_DOWN",
		"CONTINUOUS_ROUND_HALF_EVEN",
		"CONTINUOUS_ROUND_HALF_UP",
		"CONTINUOUS",
		"CONTINUOUS_ROUND_UP"));

	/** Mapping scale constant in effect for this evaluation spec. */
	private String scale;

	/** Internalized copy of the mapping table. */
	@SuppressWarnings("rawtypes")
	private SortedMap lookupTable;

	private VariableToFind variableToFind;

	/**
	 * Digits kept after the decimal point when an interpolative result is rounded. It is 0 when
	 * the spec gives no precision.
	 */
	private int precision;

	/**
	 * UNNECESSARY here means the interpolative result is left unrounded.
	 */
	private RoundingMode roundingMode;

	private EvaluationContext evaluationContext;

	/**
	 * Create a "mapped" evaluation engine.  Mapped engines may be configured to use one of numerous different rounding methods.
	 * 
	 * <p>
	 * The computing engine returned by this method is a local computation engine.  The computing engine may not 
	 * be used to compute external changes to the engine.
	 * <p/>
	 *
	 * @param	evaluationContext	The evaluation context  This context may be consulted in order to provide computation engines with the up to the instant subject response variable.
	 * @param	evaluatorSpec		The evaluation engine specification.
	 *
	 * @return  An array of computation engines for this evaluation engine.
	 */
	private Computer[] performConfiguration(
		EvaluationContext evaluationContext, EvaluatorSpec evaluatorSpec) {
		// The spec must be a MappedSpec; any other type fails here with a ClassCastException.
		MappedSpec mappedSpec = (MappedSpec) evaluatorSpec;
		this.lookupTable = new TreeMap(mappedSpec.getLookupTable());
		// The spec's table holds text. The numeric scales compare Double keys, and interpolation
		// also needs Double values.
		if (!NOMINAL_SCALE_MAPPING.equalsIgnoreCase(mappedSpec.getMappingScale())) {
			boolean interpolative = INTERPOLATIVE_SCALE_MAPPING.equalsIgnoreCase(mappedSpec.getMappingScale());
			this.lookupTable = new TreeMap();
			for (Map.Entry<String, String> e : mappedSpec.getLookupTable().entrySet())
				this.lookupTable.put(Double.valueOf(e.getKey()), interpolative ? Double.valueOf(e.getValue()) : e.getValue());
		}
		this.setEvaluationContext(evaluationContext);
		return this.buildLookupComputers(
			this.lookupTable,
			mappedSpec.getVarToFind(),
			mappedSpec.getMappingScale(),
			mappedSpec.getRoundingMode(),
			(mappedSpec.getPrecision() == null)
				? null
				: Integer.valueOf(mappedSpec.getPrecision()));
	}

	private Lookup[] buildLookupComputers(Map lookupTable, VariableToFind inputVarName,
		String scale, String roundingCode, Integer scalePrecision) {
		Lookup[] computers = null;

		this.lookupTable = new TreeMap(lookupTable);
		this.variableToFind = inputVarName;
		// Stored upper-cased for ContinuousScaleComputer. The interpolative and nominal checks
		// below test the raw argument instead.
		this.scale = ((scale == null)
			? ""
			: scale.toUpperCase(Locale.US));
		this.precision = ((scalePrecision == null)
			? 0
			: scalePrecision.intValue());
		// Null or empty gives UNNECESSARY, so interpolative results are not rounded.
		this.roundingMode = getRounding(roundingCode);

		if (MappedEvaluator.INTERPOLATIVE_SCALE_MAPPING.equalsIgnoreCase(scale)) {
			computers = new Lookup[]{
				new InterpolativeScaleComputer(MappedEvaluator.MAPPED_VALUE)};
		} else if (MappedEvaluator.NOMINAL_SCALE_MAPPING.equalsIgnoreCase(scale)) {
			computers = new Lookup[]{
				new NominalScaleComputer(MappedEvaluator.MAPPED_VALUE)};
		} else if (MappedEvaluator.CONTINUOUS_SCALES.contains(this.scale)) {
			computers = new Lookup[]{
				new ContinuousScaleComputer(MappedEvaluator.MAPPED_VALUE)};
		} else {
			throw new RuntimeException(AttributeKey.MAPPING_SCALE
				+ "must be one of \"NOMINAL\", \"INTERPOLATIVE\", or "
				+ MappedEvaluator.CONTINUOUS_SCALES.toString()
				+ "; received: " + scale);
		}
		return computers;
	}

	
	public EvaluationEngineType getType() {
		return EvaluationEngineType.MAPPED;
	}

	/**
	 * Double is used as is, Integer is widened, and String is parsed (NumberFormatException if not
	 * numeric). Any other value, null included, counts as 0.0.
	 */
	private static Double getInputVariableAsDouble(Variable variable) {
		Object val = variable.objectValue();
		Double result = 0.0;
		if (val instanceof Double)
			result = (Double)val;
		else if (val instanceof Integer) {
			result = Double.valueOf(val.toString()).doubleValue();
		} else if (val instanceof String)
			result = new Double((String)val).doubleValue();
		return result;
	}

	/**
	 * The code is trimmed, upper-cased and stripped of "ROUND_", so "round_half_up" gives HALF_UP.
	 * Unknown names make valueOf throw IllegalArgumentException, as does a non-empty blank code,
	 * which trims to "".
	 */
	private static RoundingMode getRounding(String mode) {
		if ((mode != null) && (!(mode.isEmpty()))) {
			String trimmed   = mode.trim();
		    	String uppercase = trimmed.toUpperCase();
		    	String prefixRemoved = uppercase.replace("ROUND_", "");
		    	return RoundingMode.valueOf(prefixRemoved);
		}
		else
			return RoundingMode.UNNECESSARY;
		
	}

	@Override
	public List<Variable> evaluate(EvaluationContext evaluationContext, EvaluatorSpec evaluatorSpec) {
	        final List<Variable> results = new ArrayList<Variable>();
		// Configuration reruns on every call, so the table, scale, precision and rounding fields
		// reflect the spec of the latest call.
		Computer [] computers = performConfiguration(evaluationContext, evaluatorSpec);
		List<Variable> scopedVariables = evaluationContext.getScopedVariables(evaluatorSpec.getScopeIdent(),
			                                                              evaluatorSpec.getVarToFind().getVariableName(), evaluatorSpec.getEvaluationFilter());
		// Only one computer is ever built, so the list always holds exactly one variable.
		results.add(computers[0].compute(scopedVariables));
		return results;
	}

	private void setEvaluationContext(EvaluationContext context) { evaluationContext = context; }

	private EvaluationContext getEvaluationContext() { return evaluationContext; }

	// -------------------------------------------------//
	//                  Inner Classes                   //
	// -------------------------------------------------//

	// === Abstract Computer ===
	protected abstract static class AbstractComputer implements Lookup {
		private final String variableName;

		AbstractComputer(String variableName) {
			this.variableName = variableName;
		}

		/**
		 * Name of the variable this computer produces.
		 */
		@Override
		public String getVariableName() {
			return this.variableName;
		}
	}

	// === Interpolative Scale Computer ===
	@SuppressWarnings("unchecked")
		public class InterpolativeScaleComputer extends AbstractComputer {

		public InterpolativeScaleComputer(String variableName) {
			super(variableName);
		}

		@Override
		public Variable lookup(Variable lookupKey) {
			// Terms at or beyond the end keys take the end values. Between them the value is
			// linear between the nearest keys: with 100→0 and 200→25, a term of 150 gives slope
			// 0.25 and a result of 12.5.
			BigDecimal result;
			Double searchTerm = getInputVariableAsDouble(lookupKey);
			Double minKey = (Double) MappedEvaluator.this.lookupTable.firstKey();
			Double maxKey = (Double) MappedEvaluator.this.lookupTable.lastKey();
			if (searchTerm <= minKey) {
				result = new BigDecimal(((Double) MappedEvaluator.this.lookupTable.get(
					minKey)).doubleValue());
			} else if (searchTerm >= maxKey) {
				result = new BigDecimal(((Double) MappedEvaluator.this.lookupTable.get(
					maxKey)).doubleValue());
			} else {
				// headMap excludes the term and tailMap includes it, so a term equal to a key
				// yields exactly that key's value.
				Double floorKey = (Double) MappedEvaluator.this.lookupTable.headMap(
					searchTerm).lastKey();
				Double ceilingKey = (Double) MappedEvaluator.this.lookupTable.tailMap(
					searchTerm).firstKey();
				Double floorValue = (Double) MappedEvaluator.this.lookupTable.get(floorKey);
				Double ceilingValue = (Double) MappedEvaluator.this.lookupTable.get(ceilingKey);
				double slope = (ceilingValue.doubleValue() - floorValue.doubleValue()) / (ceilingKey.doubleValue()
					- floorKey.doubleValue());
				result = new BigDecimal(floorValue.doubleValue() + slope * (searchTerm.doubleValue()
					- floorKey.doubleValue()));
			}

			// new BigDecimal(double) keeps the full binary expansion, so unrounded results can
			// carry a long scale. With precision 0 and HALF_UP, 12.5 becomes 13.
			if (MappedEvaluator.this.roundingMode != RoundingMode.UNNECESSARY) {
				result = result.setScale(MappedEvaluator.this.precision, MappedEvaluator.this.roundingMode);
			}
			// A zero scale yields an IntegerVariable; any fraction digits yield a DoubleVariable.
			return (result.scale() == 0)
				? new IntegerVariable(getVariableName(), result.toString())
				: new DoubleVariable(getVariableName(), result.toString());
		}

		@Override
		public Variable compute(List<Variable> scopedVariables) {
			Variable lookupValue =
				MappedEvaluator.this.getEvaluationContext().evaluate(
					MappedEvaluator.this.variableToFind.getScopeIdent(),
					MappedEvaluator.this.variableToFind.getVariableName());
			return lookup(lookupValue);
		}
	}

	// === Nominal Scale Computer ===
	@SuppressWarnings("unchecked")
	public class NominalScaleComputer extends AbstractComputer {

		public NominalScaleComputer(String variableName) {
			super(variableName);
		}

		@Override
		public Variable lookup(Variable lookupKey) {
			// The term is lower-cased (default locale) and trimmed; MappedSpec lower-cases the table
			// keys.
			String searchTerm = lookupKey.valueAsString().toLowerCase().trim();
			Object result =
				MappedEvaluator.this.lookupTable.get(searchTerm);
			// An unknown key fails the evaluation rather than producing a default.
			if (result == null) {
				throw new RuntimeException(
				    	"The nominal mapped evaluator does not define key ["
				        + searchTerm + "].");
			}
			// A non-String table value yields an empty string.
			String lookupResult = (result instanceof String)
				? result.toString()
				: "";
			return new StringVariable(getVariableName(), lookupResult);
		}

		@Override
		public Variable compute(List<Variable> scopedVariables) {
			Variable lookupValue =
				MappedEvaluator.this.getEvaluationContext().evaluate(
					MappedEvaluator.this.variableToFind.getScopeIdent(),
					MappedEvaluator.this.variableToFind.getVariableName());
			return lookup(lookupValue);
		}
	}

	// === Continuous Scale Computer ===
	public class ContinuousScaleComputer extends AbstractComputer {
		private String roundingMethod = null;

		public ContinuousScaleComputer(String variableName) {
			super(variableName);
			// Set only when the scale names a continuous mode. When null, KeySelector keeps its
			// default, which picks the lower key.
			if (MappedEvaluator.CONTINUOUS_SCALES.contains(
				MappedEvaluator.this.scale))
				this.roundingMethod = MappedEvaluator.this.scale;
		}

		@Override
		@SuppressWarnings("unchecked")
		public Variable lookup(Variable lookupKey) {
			KeySelector selector =
				(this.roundingMethod == null)
					? new KeySelector()
					: new KeySelector(this.roundingMethod);
			Double searchTerm = getInputVariableAsDouble(lookupKey);
			Double lower = Double.valueOf(0.0);
			Double upper = Double.valueOf(0.0);

			boolean foundLower = false;
			boolean foundUpper = false;
			int comparison;
			// Keys arrive in ascending order, so lower ends as the greatest key below the term.
			// Once a lower key is known, the loop stops at the first key above the term. An exact
			// key match returns its value at once.
			for (Iterator it = MappedEvaluator.this.lookupTable.keySet().iterator();
				 it.hasNext();) {
				Double key = (Double) it.next();
				if ((comparison = ((Comparable) key).compareTo(searchTerm)) == 0) {
					Object val = MappedEvaluator.this.lookupTable.get(key);
					String valStr = (val instanceof String) ? val.toString()
						: "";
					return new StringVariable(getVariableName(), valStr);
				} else if (comparison < 0) {
					if (!foundLower)
						foundLower = true;
					lower = key;
				} else if (comparison > 0) {
					if (!foundUpper)
						foundUpper = true;
					upper = key;
				}
				if (foundUpper && foundLower)
					break;
			}
			String lookupResult = null;
			// Terms below every key take the first key's value, and terms above every key take the
			// last. Only an empty table reaches the exception.
			if ((foundLower) && (!(foundUpper))) {
				lookupResult =
					(String) MappedEvaluator.this.lookupTable.get(
						MappedEvaluator.this.lookupTable.lastKey());
			} else if ((!(foundLower)) && (foundUpper)) {
				lookupResult =
					(String) MappedEvaluator.this.lookupTable.get(
						MappedEvaluator.this.lookupTable.firstKey());
			} else if (foundLower) {
				Double k = selector.selectKey(searchTerm, lower, upper);
				lookupResult = (String) MappedEvaluator.this.lookupTable.get(k);
			} else {
				throw new RuntimeException("Lookup failed; searchTerm was: "
					+ searchTerm.toString() + ", and was "
					+ "and was neither greater than, less than, "
					+ "or equal to any keys in the LOOKUP_TABLE");
			}
			return new StringVariable(getVariableName(), lookupResult);
		}

		@Override
		public Variable compute(List<Variable> scopedVariables) {
			Variable lookupValue =
				MappedEvaluator.this.getEvaluationContext().evaluate(
					MappedEvaluator.this.variableToFind.getScopeIdent(),
					MappedEvaluator.this.variableToFind.getVariableName());
			return lookup(lookupValue);
		}
	}

	/**
	 * Chooses between the two keys around a term. Codes 0 to 7 follow the RoundingMode order UP,
	 * DOWN, CEILING, FLOOR, HALF_UP, HALF_DOWN, HALF_EVEN, UNNECESSARY.
	 */
	private static final class KeySelector {
		public static final int ROUND_UP = 0;
		public static final int ROUND_DOWN = 1;
		public static final int ROUND_CEILING = 2;
		public static final int ROUND_FLOOR = 3;
		public static final int ROUND_HALF_UP = 4;
		public static final int ROUND_HALF_DOWN = 5;
		public static final int ROUND_HALF_EVEN = 6;
		public static final int ROUND_UNNECESSARY = 7;
		private int roundMethod = ROUND_UNNECESSARY;

		KeySelector() {
		}

		KeySelector(String roundMethod) {
			setRoundMethod(roundMethod);
		}

		public void setRoundMethod(int method) {
			// Out-of-range codes are ignored and the previous method is kept.
			if ((method > -1) && (method < 8))
				this.roundMethod = method;
		}

		/**
		 * Plain "CONTINUOUS" maps to ROUND_UNNECESSARY, which always selects the lower key, like floor.
		 */
		public void setRoundMethod(String method) {
			if (method == null)
				throw new IllegalArgumentException("Null: method");
			if ("CONTINUOUS_ROUND_CEILING".equalsIgnoreCase(method))
				setRoundMethod(ROUND_CEILING);
			else if ("CONTINUOUS_ROUND_DOWN".equalsIgnoreCase(method))
				setRoundMethod(ROUND_DOWN);
			else if ("CONTINUOUS_ROUND_FLOOR".equalsIgnoreCase(method))
				setRoundMethod(ROUND_FLOOR);
		 	else if ("CONTINUOUS_ROUND_HALF_DOWN".equalsIgnoreCase(method))
				setRoundMethod(ROUND_HALF_DOWN);
		 	else if ("CONTINUOUS_ROUND_HALF_EVEN".equalsIgnoreCase(method))
				setRoundMethod(ROUND_HALF_EVEN);
			else if ("CONTINUOUS_ROUND_HALF_UP".equalsIgnoreCase(method))
				setRoundMethod(ROUND_HALF_UP);
		 	else if ("CONTINUOUS".equalsIgnoreCase(method))
				setRoundMethod(ROUND_UNNECESSARY);
			else if ("CONTINUOUS_ROUND_UP".equalsIgnoreCase(method))
				setRoundMethod(ROUND_UP);
		 	else
				throw new IllegalArgumentException("Invalid parameter: method");
		}

		public Double selectKey(Double term, Double lower, Double upper, int roundingMethod) {
			setRoundMethod(roundingMethod);
			return selectKey(term, lower, upper);
		}

		public Double selectKey(Double term, Double lower, Double upper) {
			// Precondition: lower ≤ term ≤ upper.
			if ((lower.compareTo(term) > 0) || (upper.compareTo(term) < 0)) {
				throw new IllegalArgumentException(
					"Lower must be less than or "
					+ "equal to term, and term must be less than or equal to "
					+ "upper; found term:" + term.toString() + ", lower: "
					+ lower.toString() + ", upper: " + upper.toString());
			}
			Double selected = null;
			double termVal = term.doubleValue();
			double midpoint = lower.doubleValue() + 0.5D * (upper.doubleValue() - lower.doubleValue());
			switch (this.roundMethod) {
			// Rounds away from zero: the key of greater magnitude wins, so between -3 and 2 it
			// picks -3. Equal magnitudes pick lower.
			case ROUND_UP:
				if (Math.abs(upper.doubleValue()) > Math.abs(lower.doubleValue()))
					selected = upper;
				else
					selected = lower;
				break;
			// Rounds toward zero, so between -3 and 2 it picks 2. Equal magnitudes pick lower.
			case ROUND_DOWN:
				if (Math.abs(lower.doubleValue()) > Math.abs(upper.doubleValue()))
					selected = upper;
				else
					selected = lower;
				break;
			case ROUND_CEILING:
				selected = upper;
				break;
			case ROUND_FLOOR:
				selected = lower;
				break;
			// For keys 1 and 3 the midpoint is 2.0. At exactly the midpoint HALF_UP picks upper
			// and HALF_DOWN picks lower.
			case ROUND_HALF_UP:
				if (termVal >= midpoint)
					selected = upper;
				else
					selected = lower;
				break;
			case ROUND_HALF_DOWN:
				if (termVal <= midpoint)
					selected = lower;
				else
					selected = upper;
				break;
			case ROUND_HALF_EVEN:
				// On a tie the upper key wins only if it is even and lower is not; otherwise lower
				// wins. Keys 1 and 2 at 1.5 give 2, and keys 2 and 4 at 3 give 2. Evenness uses %
				// 2.0, so 2.5 is not even.
				if (termVal == midpoint) {
					boolean upperEven = upper.doubleValue() % 2.0D == 0.0D;
					boolean lowerEven = lower.doubleValue() % 2.0D == 0.0D;
					if ((upperEven) && (!(lowerEven)))
						selected = upper;
					else
						selected = lower;
				} else if (termVal > midpoint)
					selected = upper;
				else
					selected = lower;
				break;
			case ROUND_UNNECESSARY:
				selected = lower;
				break;
			default:
				throw new IllegalStateException("Unknown rounding method: " + this.roundMethod);
			}

			return selected;
		}
	}

	/**
	 * Maps one input variable to the mapped result variable.
	 */
	public static interface Lookup extends Computer {
		public abstract Variable lookup(Variable paramVariable);
	}
}
