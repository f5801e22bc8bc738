/*
 * Shared String constants naming the XML elements and attributes of several payloads: groups,
 * contacts and their detail lists, apps and app types, OCR photos, cloud-disk files and shares,
 * and an operation type. As interface fields each is implicitly public, static and final. Many
 * concepts come as a plain name and a _V2 name, and XmlContactHandler matches the contact format
 * through the _V2 names plus GROUP_VERSION. Equal values recur across payloads, so a name only has
 * meaning together with the parser reading it.
 */
package com.fennovel.contacts;

public interface XmlTag {

	public final static String GROUP = "group";
	public final static String GROUP_ID = "";
	public final static String GROUP_NAME = "gname";
	/**
	 * GROUP_VERSION and GROUP_VERSION_V2 hold the same attribute name; XmlContactHandler reads it
	 * through GROUP_VERSION and defaults the version to 1 when it is absent.
	 */
	public final static String GROUP_VERSION = "gver";
	public final static String GROUP_VERSION_V2 = "gver";

	/**
	 * Plain contact names are full words, and the _V2 names where filled are shorter, as nickname
	 * to nn and birthday to bday.
	 */
	public final static String CONTACT = "person";
	public final static String CONTACT_V2 = "";
	public final static String CONTACT_LOOKUP = "lookup";
	public final static String CONTACT_LOOKUP_V2 = "";
	public final static String CONTACT_ID = "rawid";
	public final static String CONTACT_FIRST_NAME = "";
	public final static String CONTACT_LAST_NAME = "";
	public final static String CONTACT_MIDDLE_NAME_V2 = "";
	public final static String CONTACT_PREFIX_V2 = "";
	public final static String CONTACT_SUFFIX_V2 = "";
	public final static String CONTACT_NICKNAME = "nickname";
	/**
	 * Read by XmlContactHandler into the contact's nickname; CONTACT_BIRTHDAY_V2 below likewise
	 * feeds the birthday.
	 */
	public final static String CONTACT_NICKNAME_V2 = "nn";
	public final static String CONTACT_BIRTHDAY = "birthday";
	public final static String CONTACT_BIRTHDAY_V2 = "bday";
	public final static String CONTACT_NOTES = "notes";
	public final static String CONTACT_NOTES_V2 = "";
	public final static String CONTACT_VERSION = "";
	public final static String CONTACT_VERSION_V2 = "";
	public final static String CONTACT_GROUP = "oneGroup";
	public final static String CONTACT_GROUPS = "inGroup";
	public final static String CONTACT_GROUP_V2 = "";
	public final static String CONTACT_GROUPS_V2 = "";
	public final static String CONTACT_GROUP_ID = "";
	public final static String MD5 = "";
	public final static String MD5_V2 = "";

	/**
	 * Each detail kind has an element name and a list name; in the handler a list start opens a
	 * fresh row buffer that the list end attaches to the contact.
	 */
	public final static String CONTACT_PHONE = "phone";
	public final static String CONTACT_PHONELIST = "phones";
	public final static String CONTACT_PHONE_V2 = "";
	public final static String CONTACT_PHONELIST_V2 = "";
	public final static String CONTACT_EMAIL = "email";
	public final static String CONTACT_EMAILLIST = "emails";
	public final static String CONTACT_EMAIL_V2 = "";
	public final static String CONTACT_EMAILLIST_V2 = "";
	public final static String CONTACT_ADDRESS = "address";
	public final static String CONTACT_ADDRESSLIST = "addresses";
	/**
	 * An adds element wraps add elements, each of which becomes one eight-slot address row.
	 */
	public final static String CONTACT_ADDRESSLIST_V2 = "adds";
	public final static String CONTACT_ORGANIZATION = "organization";
	public final static String CONTACT_ORGANIZATIONLIST = "organizations";
	/**
	 * Each org element becomes a three-slot row inside an orgs list.
	 */
	public final static String CONTACT_ORGANIZATION_V2 = "org";
	public final static String CONTACT_ORGANIZATIONLIST_V2 = "orgs";
	public final static String CONTACT_IM = "";
	public final static String CONTACT_IMLIST = "";
	public final static String CONTACT_IM_V2 = "";
	public final static String CONTACT_IM_PROTOCOL_V2 = "";
	public final static String CONTACT_IMLIST_V2 = "";
	public final static String CONTACT_WEBSITE = "url";
	public final static String CONTACT_WEBSITELIST = "urls";
	/**
	 * The _V2 website names equal the plain ones, so one element matches under either spelling;
	 * url is also reused by APP_URL and the OCR url fields.
	 */
	public final static String CONTACT_WEBSITE_V2 = "url";
	public final static String CONTACT_WEBSITELIST_V2 = "urls";
	public final static String CONTACT_LIST = "persons";
	public final static String CONTACT_LIST_V2 = "";
	public final static String CONTACT_PHOTO = "photo";
	public final static String CONTACT_PHOTO_IMG = "img";
	/**
	 * Photo text is gathered from character data between the start and end of an img element.
	 */
	public final static String CONTACT_PHOTO_IMG_V2 = "img";
	public final static String CONTACT_PHOTO_LIST = "photos";
	
	public final static String CONTACT_FAMILY_NAME_V2 = "";
	public final static String CONTACT_GIVEN_NAME_V2 = "";

	public final static String GROUPS_LIST = "groups";
	public final static String GROUPS_LIST_V2 = "";
	public final static String GROUP_V2 = "";
	public static final String GROUP_ID_V2 = "";
	public static final String GROUP_NAME_V2 = "";

	public final static String NAME = "name";
	public final static String TYPE = "type";
	public final static String VALUE = "value";
	public final static String LABEL = "label";
	
	public final static String NAME_V2 = "";
	public final static String TYPE_V2 = "";
	public final static String VALUE_V2 = "";
	public final static String LABEL_V2 = "";
	public final static String ID = "";
	public final static String ID_V2 = "";

	/**
	 * App payload names; APP_NAME and APPTYPE_NAME both hold name, and APP_URL holds url.
	 */
	public final static String APP_LIST = "apps";
	public final static String APP = "app";
	public final static String APP_ID = "";
	public final static String APP_TITLE = "title";
	public final static String APPTYPE_LIST = "apptypes";
	public final static String APPTYPE = "apptype";
	public final static String APPTYPE_ID = "";
	public final static String APP_OPENWAY = "open";
	public final static String APP_URL = "url";
	public final static String APP_TYPEID = "typeid";
	public final static String APPTYPE_NAME = "name";
	public final static String APP_NAME = "name";
	public final static String APP_FUN = "";
	public final static String APP_ICON = "icon";

	/**
	 * Address attributes: street, pobox and country shorten in _V2 to stre, box and cotry, while
	 * city and zip stay the same. The handler puts street, pobox, city, postcode and country into
	 * address slots 1, 2, 4, 6 and 7.
	 */
	public final static String CONTACT_ADDRESS_STREET = "street";
	public final static String CONTACT_ADDRESS_POBOX = "pobox";
	public final static String CONTACT_ADDRESS_CITY = "city";
	public final static String CONTACT_ADDRESS_STREET_V2 = "stre";
	public final static String CONTACT_ADDRESS_POBOX_V2 = "box";
	public final static String CONTACT_ADDRESS_CITY_V2 = "city";
	public final static String CONTACT_ADDRESS_NEIGHBORHOOD = "neighborhood";
	public final static String CONTACT_ADDRESS_COUNTRY = "country";
	public final static String CONTACT_ADDRESS_NEIGHBORHOOD_V2 = "";
	public final static String CONTACT_ADDRESS_COUNTRY_V2 = "cotry";
	public final static String CONTACT_ADDRESS_COUNTRY_CODE = "countrycode";
	public final static String CONTACT_ADDRESS_REGION = "state";
	public final static String CONTACT_ADDRESS_POSTCODE = "zip";
	public final static String CONTACT_ADDRESS_REGION_V2 = "";
	public final static String CONTACT_ADDRESS_POSTCODE_V2 = "zip";
	public final static String CONTACT_ADDRESS_V2 = "add";

	/**
	 * The job attribute supplies the contact name only when all name parts, the company and the
	 * department are empty; tt fills the third organization slot.
	 */
	public final static String CONTACT_ORGANIZATION_COMPANY_NAME = "companyname";
	public final static String CONTACT_ORGANIZATION_COMPANY_NAME_V2 = "";
	public final static String CONTACT_ORGANIZATION_DEPARTMENT_V2 = "";
	public final static String CONTACT_ORGANIZATION_OFFICE_LOCATION_V2 = "";
	public final static String CONTACT_ORGANIZATION_JOB_DESCRIPTION_V2 = "job";
	public final static String CONTACT_ORGANIZATION_PRESENT = "present";
	public final static String CONTACT_ORGANIZATION_PRESENT_V2 = "tt";

	/**
	 * The original-photo and OCR-result names hold identical values (photos, photo, url, time), so
	 * both lists share element and attribute names.
	 */
	public static final String OCR_ORIGINA_PHOTO_LIST = "photos";
	public static final String OCR_ORIGINA_PHOTO_TIME = "time";
	public static final String OCR_ORIGINA_PHOTO_URL = "url";
	public static final String OCR_ORIGINA_PHOTO = "photo";

	public final static String OCR_RESULT_LIST = "photos";
	public final static String OCR_RESULT = "photo";
	public final static String OCR_RESULT_URL = "url";
	public final static String OCR_RESULT_TIME = "time";
	public final static String OCR_RESULT_FID = "";
	public static final String OCR_RESULT_NAME = "name";

	/**
	 * Cloud-disk file attributes; CLOUD_DISK_ROOT_NAME reuses name.
	 */
	public final static String CLOUD_DISK_ROOT_NAME = "name";
	public final static String CLOUD_DISK_FILE_LIST = "files";
	public final static String CLOUD_DISK_FILE = "file";
	public final static String CLOUD_DISK_FILE_ID = "";
	public final static String CLOUD_DISK_FILE_NAME = "filename";
	public final static String CLOUD_DISK_FILE_SIZE = "size";
	public final static String CLOUD_DISK_FILE_PATH = "filepath";
	public final static String CLOUD_DISK_FILE_TYPE = "type";
	public final static String CLOUD_DISK_FILE_TIME = "time";
	public final static String CLOUD_DISK_FILE_IS_SHARED = "shared";
	public final static String CLOUD_DISK_FILE_COUNT = "count";
	public final static String CLOUD_DISK_FILE_IS_READED = "looked";
	public final static String CLOUD_DISK_FILE_IS_STARRED = "starred";
	public final static String CLOUD_DISK_FILE_SHARE_INFO = "smsshare";

	/**
	 * The sharer list and the shared-target list both use users and user, and both avatars use
	 * usericon, so only context tells them apart.
	 */
	public final static String CLOUD_DISK_SHARED_FILE_LIST = "files";
	public final static String CLOUD_DISK_SHARED_FILE = "file";
	public final static String CLOUD_DISK_SHARER_LIST = "users";
	public final static String CLOUD_DISK_SHARER = "user";
	public final static String CLOUD_DISK_SHARER_ID = "fromuser";
	public final static String CLOUD_DISK_SHARER_NAME = "username";
	public final static String CLOUD_DISK_SHARER_AVATAR = "usericon";
	public static final String CLOUD_DISK_SHARED_TARGET_LIST = "users";
	public static final String CLOUD_DISK_SHARED_TARGET = "user";
	public static final String CLOUD_DISK_SHARED_TARGET_AVATAR = "usericon";
	public static final String CLOUD_DISK_SHARED_TARGET_ID = "uid";
	public static final String CLOUD_DISK_SHARED_TARGET_NAME = "nickname";
	public static final String CLOUD_DISK_SHARED_TARGET_MOBILE = "mobile";

	public static final String OPERATION_TYPE = "opType";

}
