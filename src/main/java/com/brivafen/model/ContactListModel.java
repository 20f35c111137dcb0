/*
 * Wraps a contact list in one field; it stays null until assigned.
 */
package com.brivafen.model;

import java.util.List;

/** 联系人列表 */
public class ContactListModel {
    public List<ContactModel> contacts;
}
