/*
 * Turns a render-spreadsheet-response element into a spreadsheet response item and a spreadsheet
 * page component, and checks the spreadsheet and its response cells. Open moves the ident,
 * response type, multiple-response flag and required flag from the current response-type node onto
 * a new SPREADSHEET_RESPONSE_ITEM added to the enclosing item. It then builds the component,
 * recording the URI and optional row and column limits. When embedding, it also validates the file
 * and registers it as a support file. Close checks the current node's SPREADSHEET_RESPONSES cells
 * against maxrow and maxcolumn and reports problems through logger errors.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.jxcell.View;
import com.dorlera.exam.compiler.parsers.SupportFileFactory;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BasePageComponentHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.ResponseTypeHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.core.util.CellIdent;
import com.dorlera.util.FileUtil;
import com.dorlera.util.Validator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

public final class RenderSpreadsheetResponseHandler extends BaseQTIHandler {


    /**
     * Passed to BasePageComponentHandler.getStrategy when the component's index is added to the
     * block.
     */
    private String strategyName;
    private final static Logger LOG = Logger.getLogger(RenderSpreadsheetResponseHandler.class);
    /**
     * Receives each embedded spreadsheet as a support file under a unique name made by the
     * context.
     */
    private SupportFileFactory supportFileFactory;



    public RenderSpreadsheetResponseHandler(String strategyName, SupportFileFactory supportFileFactory)
    {
        super(NodeType.MULTIPLE_CHOICE_ITEM, VUEElement.RENDER_SPREADSHEET_RESPONSE.toString());
        this.strategyName = strategyName;
        this.supportFileFactory = supportFileFactory;

    }

    @Override
    public void close(@NotNull Element element, @NotNull QTIParserContext context, @NotNull com.dorlera.exam.compiler.Logger logger) {


        // The limits are read again from the element rather than from the component node. Each
        // check flag is true only when its attribute is present.
        String maxRows = element.getAttributeValue("maxrow");
        String maxColumns = element.getAttributeValue("maxcolumn");

        boolean checkForColumns = false;
        if (maxColumns != null)
        {
            checkForColumns = true;
        }


        boolean checkForRows = false;
        if (maxRows != null)
        {
            checkForRows = true;
        }





        ContentNode spreadsheetResponse = context.getCurrentContentNode();

        // When no response cells were recorded, a single error is logged and the limits are not
        // checked at all.
        if (spreadsheetResponse.getAttribute(AttributeKey.SPREADSHEET_RESPONSES) != null) {
        String[] responses = (String[])spreadsheetResponse.getAttribute(AttributeKey.SPREADSHEET_RESPONSES);
        validateForMaxRowAndColumnAndResponses(checkForColumns, maxColumns, checkForRows, maxRows, responses, logger);
        }
        else
        {
            String errorMessage = "Response cells are not not defined on spreadsheet response";
            logger.error(errorMessage);
        }



    }

    private void validateForMaxRowAndColumnAndResponses(boolean checkForColumns, String maxColumns, boolean checkForRows, String maxRows,
                                                        String[] responses, @NotNull com.dorlera.exam.compiler.Logger logger) {

        // With neither limit given there is nothing to check. A non-numeric limit makes
        // Integer.parseInt throw NumberFormatException out of close.
        if (!checkForColumns && !checkForRows) {

            return;
        }



        int maxRowsInt = 0;

        if (maxRows != null)
        {
            maxRowsInt = Integer.parseInt(maxRows);
        }

        int maxColumnInt = 0;

        if (maxColumns != null)
        {
            maxColumnInt = Integer.parseInt(maxColumns);
        }

        // A limit of 1 or less is logged as an error, but the cells are still checked against that
        // limit.
        if (checkForRows && maxRowsInt <= 1)
        {
            String errorMessage = "The maximum number of rows specified on a spreadsheet is " + maxRows;
            logger.error(errorMessage);
        }

        if (checkForColumns && maxColumnInt <= 1)
        {
            String errorMessage = "The maximum number of columns specified on a spreadsheet is " + maxColumns;
            logger.error(errorMessage);
        }


        for (String response : responses)
        {

            // Each response string is parsed into a CellIdent to get its row and column numbers.
            CellIdent ident = new CellIdent(response);

            boolean outsideOfcolumnRange = false;
            StringBuilder errorMessage = new StringBuilder();
            // The message start is built for every cell but is logged only if the cell falls out
            // of range. When both the column and the row exceed their limits, both parts are
            // appended into one error.
            errorMessage.append("The response cell ").append(ident.getIdent()).append(" is outside of the spreadhsheet range.");
            // The column number is increased by one before comparing. With maxcolumn "3", column
            // number 2 gives 3, which is within the limit, while column number 3 gives 4 > 3 and
            // is reported. Rows work the same way.
            if (checkForColumns && ident.getColNum() + 1 > maxColumnInt)
            {
                outsideOfcolumnRange = true;
                errorMessage.append(" The maximum column is ").append(maxColumns);

            }

            boolean outsideOfRowRange = false;
            if (checkForRows && ident.getRowNum() + 1 > maxRowsInt)
            {
                outsideOfRowRange = true;
                errorMessage.append(" The maximum row is ").append(maxRows);

            }


            if (outsideOfcolumnRange || outsideOfRowRange)
            {
                logger.error(errorMessage.toString());
            }



        }


    }

    private void createInputComponent(Element element, QTIParserContext context, com.dorlera.exam.compiler.Logger logger, ContentNode response) {
        ContentNode inputComponent = new ContentNode(NodeType.SPREADSHEET_RESPONSE_COMPONENT, null);
        String uri = element.getAttributeValue("uri");
        // The context may return null for the URI; validation is then skipped, but the support
        // file is still made when embedding.
        File spreadsheetFile = context.getSpreadsheetFile(uri);

        String embedURI = element.getAttributeValue("embedURI");

        // Embedding happens when embedURI is absent or parses as true, which Boolean.valueOf
        // accepts in any letter case. A value such as "false" or "yes" skips validation and the
        // support file, and only the URI is stored.
        if (embedURI == null || Boolean.valueOf(embedURI)) {
            if (spreadsheetFile != null)
            {
                validateSpreadsheet(spreadsheetFile, logger);
            }
            // This unique name ties the support file to the component's SUPPORT_FILE_REFERENCE.
            String identity = context.createUniqueNodeName();
            supportFileFactory.makeSupportFile(identity, uri);
            context.setAttribute(inputComponent, AttributeKey.SUPPORT_FILE_REFERENCE, identity);
        }
        context.setAttribute(inputComponent, AttributeKey.URI, uri);
        String maxRows = element.getAttributeValue("maxrow");
        if (maxRows != null) {
            // new Integer throws NumberFormatException on non-numeric text, which stops open.
            context.setAttribute(inputComponent, AttributeKey.MAX_ROWS, new Integer(maxRows));
        }


        String maxColumns = element.getAttributeValue("maxcolumn");

        if (maxColumns != null) {

            context.setAttribute(inputComponent, AttributeKey.MAX_COLUMNS, new Integer(maxColumns));
        }

        BasePageComponentHandler.addToPageComponents(context, logger, inputComponent);
        int index = BasePageComponentHandler.addPageComponentIndexToBlock(context, logger, BasePageComponentHandler.getStrategy(strategyName), inputComponent);
        // The block index is stored on the response so the response item can find its component.
        context.setAttribute(response, AttributeKey.INPUT_COMPONENT_INDEX, index);
    }

    /**
     * Copies the response-type data onto a new SPREADSHEET_RESPONSE_ITEM and removes it from the
     * response-type node. The response is appended to the ITEMS array of an earlier ITEM node and
     * returned.
     */
    private static ContentNode createResponse(QTIParserContext context, ContentNode responseTypeNode, Boolean multipleChoice) {
        String ident = (String) responseTypeNode.getAttribute(ResponseTypeHandler.IDENT);
        String responseType = (String) responseTypeNode.getAttribute(AttributeKey.RESPONSE_TYPE);

        ContentNode response = context.makeContentNode(NodeType.SPREADSHEET_RESPONSE_ITEM, ident);
        context.setAttribute(response, AttributeKey.RESPONSE_TYPE, responseType);
        context.setAttribute(response, AttributeKey.IS_MULTIPLE_RESPONSE, multipleChoice);

        // The required flag is moved only when the response-type node holds it locally; otherwise
        // the response gets no RESPONSE_REQUIRED.
        Boolean isRequired = (Boolean) responseTypeNode.getLocalAttribute(AttributeKey.RESPONSE_REQUIRED);
        if (isRequired != null) {
            context.setAttribute(response, AttributeKey.RESPONSE_REQUIRED, isRequired);
            responseTypeNode.removeAttribute(AttributeKey.RESPONSE_REQUIRED);
        }

        // These values have just been copied, so they are removed and no longer remain on the
        // response-type node.
        responseTypeNode.removeAttribute(ResponseTypeHandler.IDENT);
        responseTypeNode.removeAttribute(AttributeKey.RESPONSE_TYPE);
        responseTypeNode.removeAttribute(AttributeKey.IS_MULTIPLE_RESPONSE);
        ContentNode item = context.getPreviousContentNode(NodeType.ITEM);
        context.addToAttributeArray(item, AttributeKey.ITEMS, response);
        return response;
    }


    private static byte[] readFileIntoArray(File inputFile)
    {

        byte[] buffer = new byte[(int) inputFile.length()];
        InputStream ios = null;
        try {
            ios = new FileInputStream(inputFile);
            ios.read(buffer);
        }
        catch (FileNotFoundException fnf)
        {
            LOG.error("File not found " + inputFile.getName());

        }
        catch (IOException io)
        {
            LOG.error(io.getMessage());

        }
        finally {
            try {
                if ( ios != null )
                    ios.close();
            } catch (IOException e) {
                LOG.error(e.getMessage());
            }
        }

        return buffer;


    }



    @Override
    public void open(Element element, QTIParserContext context, com.dorlera.exam.compiler.Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        ContentNode responseTypeNode = context.getCurrentContentNode();

        // This value may be null; it is passed as it stands to IS_MULTIPLE_RESPONSE.
        Boolean isMultipleChoice = (Boolean) responseTypeNode.getAttribute(AttributeKey.IS_MULTIPLE_RESPONSE);

        ContentNode response = createResponse(context, responseTypeNode, isMultipleChoice);

        createInputComponent(element, context, logger, response);

    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation) {

        // Registers the component node type that open creates, so it appears in the documentation.
        documentation.addNodeType(NodeType.SPREADSHEET_RESPONSE_COMPONENT);

    }

    /**
     * Reads an .xls or .xlsx file with the spreadsheet library's View and logs an error when it
     * has more than one worksheet. Other extensions are not read, so the sheet count comes from
     * the empty View. Any exception while reading or counting is logged by its message instead of
     * being thrown.
     */
    public static void validateSpreadsheet(File spreadsheetFile, com.dorlera.exam.compiler.Logger logger)
    {
        View spreadsheet = new View();



        String extension = FileUtil.getExtension(spreadsheetFile);
        try {
            if (extension.equalsIgnoreCase("xls")) {
                spreadsheet.read(spreadsheetFile.getAbsolutePath());
            } else if (extension.equalsIgnoreCase("xlsx")) {
                spreadsheet.readXLSX(spreadsheetFile.getAbsolutePath());
            }
            int numOfSheets = spreadsheet.getNumSheets();
            if (numOfSheets > 1) {
                String errorMessage = "The number of worksheets in " + spreadsheetFile.getAbsolutePath() + " is " + numOfSheets;
                logger.error(errorMessage);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }



    }

}
