package com.ralrebex.hdty.model;

/**
 * A partner app: name, description, logo URL and the store page. appstoreURL already holds a query
 * ("?"), because the caller appends "&..." parameters.
 */
public class OfferApp extends BaseObject {
	private static final long serialVersionUID = 3527305414541384061L;
	public String name;
	public String description;
	public String appLogo;
	public String appstoreURL;
}
