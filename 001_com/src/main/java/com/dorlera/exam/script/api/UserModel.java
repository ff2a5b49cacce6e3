package com.dorlera.exam.script.api;

/**
 * Value object representing a User. This
 * class is app agnostic to the kind of user represented
 * by this object.
 */
public interface UserModel {

    /**
     * Get the user's first name.
     * @return what the first name of the user.
     */
    public String getFirstName();

    /**
     * Get the user's middle/second name
     * @return what the middle/second name of the user.
     */
    public String getMiddleName();

    /**
     * Get the user's last name
     * @return What the last/surname of the user
     */
    public String getLastName();

    /**
     * Get the user's full name of this user. The valued
     * returned will be contextal.
     * @return the user's full name
     */
    public String getFullName();
    

    /**
     * Get the user's sortable name of this user. The valued
     * returned will be contextual.
     * @return the user's sortable name
     */
    public String getSortableName();

    /**
     * Get the primary registration ID or 'Candidate Number' for this user.
     * @return the primary id
     */
    public String getPrimaryID();

    /**
     * Get the secondary registration ID or 'Centre Number' for this user.
     * @return the secondary id
     */
    public String getSecondaryID();

    /**
     * Get the user's mailing address
     * @return his or here address
     */
    public AddressModel getPrimaryAddress();

    /**
     * A proper Salutation
     * @return a contextual salutation (eg Mr, Miss, Mrs, Ms)
     */
    public String getSalutation();
}
