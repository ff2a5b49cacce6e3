package vue.exam.core.script.api;

import com.dorlera.exam.script.api.AddressModel;

/**
 * <p>
 * Offers all of the read-only methods used for AddressModel.
 * </p>
 */
public interface ImmutableAddress extends AddressModel {
}
