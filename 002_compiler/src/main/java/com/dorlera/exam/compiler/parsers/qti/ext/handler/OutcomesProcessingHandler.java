/*
 * Converts an outcomes-processing element into an evaluation content node. open reads the
 * scoremodel attribute, resolves it to a ScoreModel, and pushes an EVALUATION node that carries
 * the model's engine type and a parameters node of the model's node type. close then appends that
 * current node to the previous node's EVALUATOR attribute array, so it relies on open having
 * pushed the node first. A separate web validity check tests the raw attribute against the allowed
 * score models.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck;
import com.dorlera.util.Validator;

import java.util.NoSuchElementException;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.EvaluationEngineType;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.ScoreModel;

@AccessibleHandler
final class OutcomesProcessingHandler extends BaseQTIHandler
{
    OutcomesProcessingHandler()
    {
        super(NodeType.EVALUATION, QTIElement.OUTCOMES_PROCESSING.toString());
    }

    /**
     * After Evaluation Handler Closes
     *
     * @param element the evaluation element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void close(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        ContentNode evaluationNode = context.getCurrentContentNode();
        ContentNode parent = context.getPreviousContentNode();
        // Repeated outcomes-processing children of the same parent pile up in one EVALUATOR array
        // rather than replacing each other.
        context.addToAttributeArray(parent, AttributeKey.EVALUATOR, evaluationNode);
    }


    /**
     * Before Evaluation Handler Opens
     *
     * @param element the evaluation element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void open(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        String scoreModel = element.getAttributeValue(SCOREMODEL);
        ScoreModel model;
        try
        {
            // An unrecognised value makes fromString throw NoSuchElementException, which the catch
            // below turns into a logged error instead of a failed parse.
            model = ScoreModel.fromString(scoreModel);
        }
        catch (NoSuchElementException ignored)
        {
            logger.error("'" + scoreModel + "' is not a valid value for the 'ScoreModel' attribute, using a value " +
                    "of 'taken' for the ScoreModel.");
            // For example, scoremodel="bogus" logs the error and continues with TAKEN_GRADE, so an
            // EVALUATION node is always made.
            model = ScoreModel.TAKEN_GRADE;
        }

        EvaluationEngineType engine = model.getEvaluationEngineType();
        // The parameters node is not pushed onto the context; it lives only as the
        // EVALUATION_PARAMETERS value of the evaluation node.
        ContentNode parameters = new ContentNode(model.getNodeType(), null);

        // Add an evaluation node
        context.makeContentNode(NodeType.EVALUATION);
        // These context-level setAttribute calls target the node made just above, so they must
        // follow makeContentNode.
        context.setAttribute(AttributeKey.EVALUATION_ENGINE, engine);
        context.setAttribute(AttributeKey.EVALUATION_PARAMETERS, parameters);
    }

    /**
     * Update the QTIDocumentation for each handler.
     *
     * @param documentation the documentation to update
     */
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        documentation.setDefault("scoremodel", "null", null);
        // Each score model's node type is documented because any of them can become the parameters
        // node.
        for (ScoreModel scoreModel : ScoreModel.values())
        {
            NodeType nodeType = scoreModel.getNodeType();
            documentation.addNodeType(nodeType);
        }
    }


    @WebValidityCheck(check = WebValidityCheck.Check.SCORE_MODEL)
    public void checkScoremodelAttr(final Element element, final Logger log)
    {
        // Tests the raw attribute string, so a value that open replaced with TAKEN_GRADE is still
        // reported here.
        if(!WebValidityCheck.Check.SCORE_MODEL.contains(element.getAttributeValue(SCOREMODEL)))
        {
            log.error(
                    "Web Validity Check - scoremodel does not match allowed scoremodels: " +
                    WebValidityCheck.Check.SCORE_MODEL.printAllowedValues());
        }
    }

    private static final String SCOREMODEL = "scoremodel";
}
