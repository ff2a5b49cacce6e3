package vue.exam.core.script.api;

import com.dorlera.exam.script.api.ResponseModel;

/**
 * Read-only view of one response on an item. getParent links back to the ImmutableItem, which
 * exposes responses of this type through getResponse and getResponses.
 */
public interface ImmutableResponse extends ResponseModel, Scriptable {

    String getKey();

    String getName();

    /**
     * Gets the item response value.
     */
    String getResponseValue();

    /**
     * Gets the parent item for this response.
     */
    ImmutableItem getParent();

    /**
     * Returns the number of inputs this {@link ImmutableResponse} object has on an item.
     */
    int getInputCount();

    /**
     * Boolean indicating whether the response has been scored or not.
     */
    boolean isScored();

    /**
     * Returns the type of scoring this response has on an item as defined by the response's reportingType.
     */
    String getReportedType();
}
