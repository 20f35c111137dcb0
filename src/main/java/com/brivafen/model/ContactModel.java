/*
 * One contact; phones and emails are lists, so a contact can hold several of each.
 */
package com.brivafen.model;

import java.util.List;

/** 联系人 */
public class ContactModel {
    public String id;
    public String name;
    public String familyName;
    public String givenName;
    public List<String> phones;
    public List<String> emails;
}
