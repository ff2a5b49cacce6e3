package com.dorlera.exam.script.api;

/**
 * Value object containing address information for the current
 * user. This object is created by and used by the Comet server
 * to retrieve information about the current address by its compontents.
 */
public interface AddressModel {


    /**
     * Get the address lines.
     * @return this addresses lines
     */
    public String[] getAddressLines();

    /**
     * Get this address's city.
     * @return address's city
     */
    public String getCity();

    /**
     * Get the address's state
     * @return address' state
     */

    public String getState();

    /**
     * Get the address's postal code.
     * @return this address's postal code
     */
    public String getPostalCode();


    /**
     * Get this address's country.
     * @return address's country
     */
    public String getCountry();
}
