package vue.exam.core.script.api;

import com.dorlera.exam.script.api.CenterModel;

/**
 * Offers all of the read-only methods used for CenterModel.
 */
public interface ImmutableCenter extends CenterModel, Scriptable {

}
