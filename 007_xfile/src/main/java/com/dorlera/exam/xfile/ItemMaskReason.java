package com.dorlera.exam.xfile;

/**
 * Why an item is masked; ItemUpdateFile writes it in an update's MaskedReason field.
 */
public enum ItemMaskReason
{
  /**
   * The item reached its exposure limit, the field written beside the reason.
   */
  EXPOSURE_LIMIT
}
