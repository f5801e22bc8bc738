/*
 * SAX handler that turns a contacts XML document into Group and LocalContact objects. startElement
 * opens containers and fills rows from attributes, characters buffers photo text, and endElement
 * hands each finished list to the current contact and appends completed groups and contacts to
 * their result lists. All parse state lives in fields shared between these callbacks, so they rely
 * on the document's nesting order, and the getters are read after parsing.
 */
package com.fennovel.contacts;

import android.text.TextUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlContactHandler extends DefaultHandler {

	/**
	 * Contact being built; stays null when its id attribute is missing or not numeric, and
	 * endElement then drops its detail lists.
	 */
	private LocalContact contact;
	private ArrayList<LocalContact> contactList;
	private Group group;
	private ArrayList<Group> groupList;
	/**
	 * Group memberships of the current contact; null outside a membership list.
	 */
	private ArrayList<Group> inGroupList;
	private String[] item;
	/**
	 * One buffer shared by every detail list (phones, emails, addresses, organizations, IMs,
	 * websites); each list end hands it over and sets it to null, so these lists cannot nest.
	 */
	private ArrayList<String[]> items;
	private Group oneGroup;
	/**
	 * Created at each img start and never cleared, so only text between an img start and its end
	 * reaches setPhoto; later text lands in the old builder until the next img start replaces it.
	 */
	private StringBuilder photoBuilder;

	public ArrayList<LocalContact> getContactList() {
		return contactList;
	}

	public ArrayList<Group> getGroupList() {
		return groupList;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if ("".equals(localName)) {
			groupList = new ArrayList<Group>();
		} else if ("".equals(localName)) {
			// A group is built only when its id is non-empty and numeric; otherwise group stays
			// null and the matching end adds nothing.
			String gid = atts.getValue("");
			if (!TextUtils.isEmpty(gid) && StringUtil.isNumber(gid)) {
				group = new Group();
				group.setId(Integer.parseInt(gid));
				group.setTitle(atts.getValue(""));
				// Version defaults to 1 when gver is absent or empty; gver="3" gives 3, and a
				// non-numeric value makes parseInt throw NumberFormatException out of the parse.
				group.setVersion(Integer.parseInt(TextUtils.isEmpty(atts.getValue(XmlTag.GROUP_VERSION))?"1":atts.getValue(XmlTag.GROUP_VERSION)));
			}
		} else if ("".equals(localName)) {
			contactList = new ArrayList<LocalContact>();
		} else if ("".equals(localName)) {
			String cId = atts.getValue("");
			if (!TextUtils.isEmpty(cId) && StringUtil.isNumber(cId)) {
				contact = new LocalContact();
				contact.setLookupKey(atts.getValue(""));
				contact.setRawId(Integer.parseInt(cId));
				String familyName = atts.getValue("");
				if (familyName == null) {
					familyName = "";
				} else {
					// Spaces are removed from each name part, so a family name of Van Dyk is
					// stored as VanDyk.
					familyName = familyName.replaceAll(" ", "");
				}
				String middleName = atts.getValue("");
				if (middleName == null) {
					middleName = "";
				} else {
					middleName = middleName.replaceAll(" ", "");
				}
				String givenName = atts.getValue("");
				if (givenName == null) {
					givenName = "";
				} else {
					givenName = givenName.replaceAll(" ", "");
				}
				String companyName = atts.getValue("");
				if (companyName == null) {
					companyName = "";
				} 
				String depName = atts.getValue("");
				if (depName == null) {
					depName = "";
				}
				String job = atts.getValue(XmlTag.CONTACT_ORGANIZATION_JOB_DESCRIPTION_V2);
				if (job == null) {
					job = "";
				}
				
				contact.setFamilyName(familyName);
				contact.setMiddleName(middleName);
				contact.setGivenName(givenName);
				
				// Display name is the parts joined with no separator: family Zhang, empty middle
				// and given San give ZhangSan.
				contact.setName(familyName + middleName + givenName);
				// 没有姓名时依次用公司、部门、职位代替
				if ("".equals(contact.getName())) {
					String name = "";
					if (!"".equals(companyName)) {
						name = companyName;
					} else if (!"".equals(depName)) {
						name = depName;
					} else if (!"".equals(job)) {
						name = job;
					}
					// The substitute becomes both name and given name; with company, department
					// and job all empty the name stays empty.
					contact.setName(name);
					contact.setGivenName(name);
				}
				
				contact.setPrefix(atts.getValue(""));
				contact.setSuffix(atts.getValue(""));
				contact.setNickName(atts.getValue(XmlTag.CONTACT_NICKNAME_V2));
				contact.setBirthday(atts.getValue(XmlTag.CONTACT_BIRTHDAY_V2));
				contact.setNotes(atts.getValue(""));
				contact.setVersion(Integer.parseInt(TextUtils.isEmpty(atts.getValue(""))?"1":atts.getValue("")));
				contact.setMd5(atts.getValue(""));
			}
		} else if ("".equals(localName)) {
			inGroupList = new ArrayList<Group>();
		} else if ("".equals(localName)) {
			String gid = atts.getValue("");
			if (!TextUtils.isEmpty(gid) && StringUtil.isNumber(gid)) {
				oneGroup = new Group();
				oneGroup.setId(Integer.parseInt(gid));
				oneGroup.setTitle(atts.getValue(""));
				// Requires the membership list to have started, since inGroupList is null
				// otherwise; memberships whose id is missing or not numeric are skipped.
				inGroupList.add(oneGroup);
			}
		} else if (XmlTag.CONTACT_PHOTO_IMG_V2.equals(localName)) {
			photoBuilder = new StringBuilder();
		} else if ("".equals(localName)) {
			items = new ArrayList<String[]>();
		} else if ("".equals(localName)) {
			// Two-slot row from attributes; item is cleared right after, so the field never
			// carries a row between callbacks. Requires the enclosing list to have started, as
			// items is null otherwise.
			item = new String[2];
			item[0] = atts.getValue("");
			item[1] = atts.getValue("");
			items.add(item);
			item = null;
		} else if ("".equals(localName)) {
			items = new ArrayList<String[]>();
		} else if ("".equals(localName)) {
			item = new String[2];
			item[0] = atts.getValue("");
			item[1] = atts.getValue("");
			items.add(item);
			item = null;
		} else if (XmlTag.CONTACT_ADDRESSLIST_V2.equals(localName)) {
			items = new ArrayList<String[]>();
		} else if (XmlTag.CONTACT_ADDRESS_V2.equals(localName)) {
			String addLable = atts.getValue("");
			String addStreet = atts.getValue(XmlTag.CONTACT_ADDRESS_STREET_V2);
			String addPobox = atts.getValue(XmlTag.CONTACT_ADDRESS_POBOX_V2);
			String addNeighborhood = atts.getValue("");
			String addCity = atts.getValue(XmlTag.CONTACT_ADDRESS_CITY_V2);
			String addRegion = atts.getValue("");
			String addPostCode = atts.getValue(XmlTag.CONTACT_ADDRESS_POSTCODE_V2);
			String addCountry = atts.getValue(XmlTag.CONTACT_ADDRESS_COUNTRY_V2);
			
			// Eight slots: label, street, pobox, neighborhood, city, region, postcode, country;
			// every slot except the label becomes an empty string when its attribute is absent.
			String[] address = new String[8];
			address[0] = addLable;
			
			if (addStreet == null) {
				addStreet = "";
			}
			address[1] = addStreet;
			
			if (addPobox == null) {
				addPobox = "";
			}
			address[2] = addPobox;
			
			if (addNeighborhood == null) {
				addNeighborhood = "";
			}
			address[3] = addNeighborhood;
			
			if (addCity == null) {
				addCity = "";
			}
			address[4] = addCity;
			
			if (addRegion == null) {
				addRegion = "";
			}
			address[5] = addRegion;
			
			if (addPostCode == null) {
				addPostCode = "";
			}
			address[6] = addPostCode;
			
			if (addCountry == null) {
				addCountry = "";
			}
			address[7] = addCountry;
			items.add(address);
		} else if (XmlTag.CONTACT_ORGANIZATIONLIST_V2.equals(localName)) {
			items = new ArrayList<String[]>();
		} else if (XmlTag.CONTACT_ORGANIZATION_V2.equals(localName)) {
			// Three-slot row; the third slot comes from the tt attribute.
			item = new String[3];
			item[0] = atts.getValue("");
			item[1] = atts.getValue("");
			item[2] = atts.getValue(XmlTag.CONTACT_ORGANIZATION_PRESENT_V2);
			items.add(item);
			item = null;
		} else if ("".equals(localName)) {
			items = new ArrayList<String[]>();
		} else if ("".equals(localName)) {
			item = new String[4];
			item[0] = atts.getValue("");
			item[1] = atts.getValue("");
			item[2] = atts.getValue("");
			String protocol = atts.getValue("");
			if (!TextUtils.isEmpty(protocol) && StringUtil.isNumber(protocol)) {
				item[3] = atts.getValue("");
			} else {
				// -1 marks a protocol attribute that is empty or fails isNumber.
				item[3] = "-1";
			}
			items.add(item);
			item = null;
		} else if (XmlTag.CONTACT_WEBSITELIST_V2.equals(localName)) {
			items = new ArrayList<String[]>();
		} else if (XmlTag.CONTACT_WEBSITE_V2.equals(localName)) {
			item = new String[2];
			item[0] = atts.getValue("");
			item[1] = atts.getValue("");
			items.add(item);
			item = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node over several calls, so the pieces are appended rather than
		// assigned.
		if (photoBuilder != null) {
			photoBuilder.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if ("".equals(localName)) {
			if (group != null) {
				// Only a group that passed the id check is added; this needs the group list to
				// have started.
				groupList.add(group);
				group = null;
			}
		} else if ("".equals(localName)) {
			if (contact != null) {
				// The contact gets the list itself, possibly empty; the field is then cleared so
				// the next contact starts fresh.
				contact.setGroups(inGroupList);
			}
			inGroupList = null;
		} else if (XmlTag.CONTACT_PHOTO_IMG_V2.equals(localName)) {
			if (contact != null) {
				contact.setPhoto(photoBuilder.toString());
			}
		} else if ("".equals(localName)) {
			if (contact != null) {
				// Each detail list end follows this pattern: attach items to the contact if there
				// is one, else discard them, then clear the buffer.
				contact.setPhones(items);
			}
			items = null;
		} else if ("".equals(localName)) {
			if (contact != null) {
				contact.setEmails(items);
			}
			items = null;
		} else if (XmlTag.CONTACT_ADDRESSLIST_V2.equals(localName)) {
			if (contact != null) {
				contact.setAddresses(items);
			}
			items = null;
		} else if (XmlTag.CONTACT_ORGANIZATIONLIST_V2.equals(localName)) {
			if (contact != null) {
				contact.setOrganizations(items);
			}
			items = null;
		} else if ("".equals(localName)) {
			if (contact != null) {
				contact.setIms(items);
			}
			items = null;
		} else if (XmlTag.CONTACT_WEBSITELIST_V2.equals(localName)) {
			if (contact != null) {
				contact.setWebsites(items);
			}
			items = null;
		} else if ("".equals(localName)) {
			if (contact != null) {
				// The finished contact joins contactList, which must already exist, and the field
				// is cleared for the next contact.
				contactList.add(contact);
				contact = null;
			}
		}
	}
}
