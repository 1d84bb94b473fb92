package com.veltevik.collabo;

/**
 * One node under Contacts/<uid>. The contact's key is all that is used; no field is read.
 */
public class Contacts
{
    public Contacts()
    {
    }
}
