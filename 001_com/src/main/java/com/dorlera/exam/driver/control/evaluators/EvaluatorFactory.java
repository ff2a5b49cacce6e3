package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.driver.control.evaluators.dsl.EvaluatorDSLBuilder;
import com.dorlera.exam.driver.control.evaluators.dsl.EvaluatorDSLBuilderService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import vue.exam.core.content.EvaluationEngineType;

/**
 * A factory for creating the strategy for the evaluator engine based on the
 * type of the engine.
 */
public final class EvaluatorFactory {

    private static final String MODULE_CONTEXT = "/com/dorlera/exam/driver/control/evaluators/Evaluator.spring.xml";
    /**
     * Loaded once, when the class is first used. If the XML fails to load, class initialization
     * fails and every factory method becomes unusable.
     */
    private static final ApplicationContext moduleContext = new ClassPathXmlApplicationContext(
            MODULE_CONTEXT);

    private EvaluatorFactory() {
        // Don't instantiate.
    }

    /**
     * The method gets an instance of the evaluator for the evaluation engine.
     * 
     * @param evaluatorType
     *            The type of the evaluation engine.
     * @return The evaluator implementation.
     */
    public static BaseEvaluationEngine createEvaluator(
    			final EvaluationEngineType evaluatorType) {
        // The bean name is the engine type's toString plus "Evaluator". An unmapped type makes
        // getBean throw NoSuchBeanDefinitionException. EvaluationContextImpl uses the result as an
        // Evaluator.
        return (BaseEvaluationEngine) moduleContext
                .getBean(evaluatorType.toString() + "Evaluator");
    }

    /**
     * The method creates the DSL builder for the evaluator engine.
     * 
     * @param evaluatorType
     *            The type of the evaluator for which the DSL builder should be
     *            created.
     * @return The DSL builder implementation.
     */
    public static EvaluatorDSLBuilder createDSLBuilder(
            final EvaluationEngineType evaluatorType) {
        // Same naming rule, with the suffix "Builder".
        return (EvaluatorDSLBuilder) moduleContext
                .getBean(evaluatorType.toString() + "Builder");
    }

    /**
     * The method creates and returns the Evaluator DSL Builder Service.
     * 
     * @return The service instance.
     */
    public static EvaluatorDSLBuilderService createEvaluatorDSLBuilderService() {
        return (EvaluatorDSLBuilderService) moduleContext
                .getBean("evaluatorDSLBuilderService");
    }
}
