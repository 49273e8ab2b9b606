/*
 * Stand-in for the Exchange Web Services 2006 schema type of the same name, which no registry serves
 * in a form that fits its callers: only the members they read, plus what the mail-store stand-in
 * (com.fenmeto.ews.model.EwsFolderService) needs to fill it.
 */
package com.microsoft.schemas.exchange.services._2006.types;

/**
 * The kinds of phone number of a contact that the stand-in serves; each constant is named as the
 * schema literal, which toString() gives.
 */
public enum PhoneNumberKeyType {
	BusinessPhone, BusinessFax, MobilePhone
}