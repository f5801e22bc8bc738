/*
 * Holds one phone contact's fields and turns them into three derived forms: a flat description
 * string, an MD5 of that string, and an XML element. It also builds the list of ContentValues rows
 * written to the contacts data table. Each form is cached in a field and built on first request.
 * The call order matters: buildXml calls getMd5, which calls toString, which may run
 * buildDescription. buildDescription sorts the contact's own lists in place, so it reorders the
 * entries that the XML and ContentValues builders later walk. buildXml and buildContentValues also
 * rewrite name fields and the photo on the object, and the next build sees those changes.
 */
package com.fennovel.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 联系人实体
 *
 */
public class LocalContact implements Serializable {
	public static final String key_phone = "phone";
	private static final long serialVersionUID = 1L;

	/**
	 * Written as the "i" attribute, as raw_contact_id in every ContentValues row, and passed to
	 * ContactUtil.getPhotoString when buildXml loads a photo.
	 */
	private int rawId;// 联系人的Raw id
	private String lookupKey;
	private int contactId;// 联系人的Contact Id
	private String name;// 联系人名称
	private String tagName = "@";// 索引
	private String sortKey;//排序ID

	private String pinYinName;//联系人拼音
	private String phone = "",//第一个电话号码
			description;//描述是名称、号码、邮件地址、所在组等信息的拼接字串
	private String[] dialerFullNumber;//拨号号码

	private String dialerHeaderNumber;//电话号码的首字母

	private boolean isChecked, isStarred;
	private String operationType = "add";//通讯录操作类型
	private int hasPhoneNum;//是否存在可用电话号码，快速判断
	/**
	 * Written to the XML only when greater than zero.
	 */
	private int version;

	private String familyName,//姓
			middleName,//中名
			givenName,//名
			prefix,//前辍
			suffix;//后辍

	/**
	 * Filled lazily by buildXml from ContactUtil.getPhotoString when empty and photoId is
	 * positive; the result stays cached here.
	 */
	private String photo;
	private long photoId;

	private ArrayList<Integer> groupIDList;
	private ArrayList<Group> groups;
	// 以下数据结构的元素第一个是标题(如手机号码)，第二个是值
	private ArrayList<String[]> phones,//电话号码
	emails,//邮件地址 
	addresses,//住址 
	organizations,//组织
	ims;//即时通讯
	private String notes, nickName, birthday;
	private ArrayList<String[]> websites;
	/**
	 * Transient, so it is null after deserialization and getContentValues rebuilds it on the next
	 * call.
	 */
	private transient ArrayList<ContentValues> dataCvList;

	/**
	 * Both caches are serialized with the object, unlike dataCvList. A deserialized contact
	 * therefore returns the stored md5 and XML without rebuilding them.
	 */
	private String md5, xml;

	public LocalContact() {

	}

	/**
	 * Assigns references, so the copy shares the same lists, arrays and Group objects with the
	 * source. Sorting done by buildDescription on one object reorders the other's lists as well.
	 * Fields not assigned here start at their defaults in the copy: the name parts, sortKey,
	 * description, operationType and the two flags. The copied xml and md5 are returned as they
	 * stand until rebuilt.
	 */
	public LocalContact(LocalContact value) {
		this.rawId = value.rawId;
		this.lookupKey = value.lookupKey;
		this.contactId = value.contactId;
		this.name = value.name;
		this.tagName = value.tagName;
		this.pinYinName = value.pinYinName;
		this.dialerFullNumber = value.dialerFullNumber;
		this.dialerHeaderNumber = value.dialerHeaderNumber;
		this.photo = value.photo;
		this.photoId = value.photoId;
		this.hasPhoneNum = value.hasPhoneNum;
		this.phone = value.phone;
		this.groupIDList = value.groupIDList;
		this.groups = value.groups;
		this.phones = value.phones;
		this.emails = value.emails;
		this.addresses = value.addresses;
		this.organizations = value.organizations;
		this.ims = value.ims;
		this.notes = value.notes;
		this.nickName = value.nickName;
		this.websites = value.websites;
		this.birthday = value.birthday;
		this.version = value.version;
		this.md5 = value.md5;
		this.xml = value.xml;
	}

	/**
	 * Returns the cached XML without building it. The result is null until buildXml or getXml has
	 * run, or until a copy has brought a value over.
	 */
	public String readXml(){
		return xml;
	}

	/**
	 * Builds only when xml is null or empty. After the first build, later field changes do not
	 * show up here; call buildXml to refresh the cache.
	 */
	public String getXml(ContentResolver cr) {
		if (TextUtils.isEmpty(xml)) {
			buildXml(cr);
		}

		return xml;
	}

	/**
	 * Emits one p element whose attributes are each written as name ='value' followed by a space.
	 * Child sections follow, one for each non-null list. A null list writes no section, while an
	 * empty list writes an empty open/close pair. The result is stored in xml and also returned.
	 */
	public String buildXml(ContentResolver cr) {
		StringBuilder sb = new StringBuilder();

		// The "i" attribute is always written, even when rawId is still 0.
		sb.append("<").append("p").append(" ");
		sb.append("i").append(" ='").append(this.rawId)
				.append("' ");

		if (!TextUtils.isEmpty(familyName))
			sb.append("fn").append(" ='")
					.append(escapeAttr(this.familyName)).append("' ");
		if (!TextUtils.isEmpty(middleName))
			sb.append("mn").append(" ='")
					.append(escapeAttr(this.middleName)).append("' ");

		// When family, middle and given names are all empty, name is copied into givenName so that
		// a gn attribute still appears. This assignment stays on the object. A later
		// buildContentValues therefore sees a given name and writes GIVEN_NAME rather than
		// DISPLAY_NAME. Example: name "Li Lei" with no name parts gives gn='Li Lei' here.
		if (!(!TextUtils.isEmpty(this.familyName)
				|| !TextUtils.isEmpty(this.middleName) || !TextUtils
				.isEmpty(this.givenName))) {
			this.givenName = this.name;
		}

		if (!TextUtils.isEmpty(givenName))
			sb.append("gn").append(" ='").append(escapeAttr(this.givenName))
					.append("' ");
		if (!TextUtils.isEmpty(prefix))
			sb.append("pre").append(" ='").append(escapeAttr(this.prefix))
					.append("' ");
		if (!TextUtils.isEmpty(suffix))
			sb.append("suf").append(" ='").append(escapeAttr(this.suffix))
					.append("' ");
		
		if (!TextUtils.isEmpty(nickName))
			sb.append("nn").append(" ='").append(escapeAttr(this.nickName))
					.append("' ");
		if (!TextUtils.isEmpty(birthday))
			sb.append("bday").append(" ='").append(escapeAttr(this.birthday))
					.append("' ");
		if (!TextUtils.isEmpty(notes))
			sb.append("nt").append(" ='").append(escapeAttr(this.notes))
					.append("' ");
		
		if (!TextUtils.isEmpty(this.lookupKey))
			sb.append("lu").append(" ='").append(escapeAttr(this.lookupKey))
					.append("' ");
		if (this.version > 0)
			sb.append("ver").append(" ='").append(this.version)
					.append("' ");
		// Always written. It comes from getMd5, which hashes the description string rather than
		// this XML. Building XML may therefore trigger buildDescription and its in-place sorting
		// of the lists.
		sb.append("md5").append(" ='")
				.append(getMd5(cr)).append("' ");
		sb.append(">");

		// Group titles are not passed through escapeAttr here. setGroups replaces each title with
		// its StringUtil.xmlEscape form when the list is assigned.
		if (this.groups != null) {
			sb.append("<").append("gmss").append(">");
			for (Group g : this.groups) {
				sb.append("<").append("gms").append(" ");
				sb.append("i").append("='")
						.append(g.getId()).append("' ");
				sb.append("n").append("='")
						.append(g.getTitle()).append("' />");
			}
			sb.append("</").append("gmss").append(">");
		}

		if (this.phones != null) {
			sb.append("<").append("phs").append(">");
			// Each entry is label at index 0 and value at index 1. Entries with an empty value are
			// skipped, and a null label falls back to a fixed default label.
			for (String[] ph : this.phones) {
				String l = ph[0];
				String v = ph[1];
				if (!TextUtils.isEmpty(v)) {
					sb.append("<").append("ph").append(" ");
					sb.append("l").append("='")
							.append(escapeAttr(l == null ? "移动电话" : l)).append("' ");
					sb.append("v").append("='").append(escapeAttr(v))
							.append("' />");
				}
			}
			sb.append("</").append("phs").append(">");
		}

		if (this.emails != null) {
			sb.append("<").append("ems").append(">");
			for (String[] em : this.emails) {
				String l = em[0];
				String v = em[1];
				if (!TextUtils.isEmpty(v)) {
					sb.append("<").append("em").append(" ");
					sb.append("l").append("='")
							.append(escapeAttr(l == null ? "个人邮箱" : l)).append("' ");
					sb.append("v").append("='").append(escapeAttr(v))
							.append("' />");
				}
			}
			sb.append("</").append("ems").append(">");
		}

		if (this.addresses != null) {
			sb.append("<").append("adds").append(">");
			// Address arrays hold label, street, PO box, neighborhood, city, region, postcode and
			// country at indexes 0 to 7, matching buildContentValues. Unlike phones and emails,
			// every entry gets an element even when all its parts are empty.
			for (String[] ad : this.addresses) {
				sb.append("<").append("add").append(" ");
				sb.append("l").append("='")
						.append(escapeAttr(ad[0] == null ? "住宅" : ad[0])).append("' ");

				// Attributes are written in the order country, region, city, street, neighborhood,
				// box, zip, and each is left out when its part is empty.
				if (!TextUtils.isEmpty(ad[7])) {
					sb.append("cotry").append("='")
							.append(escapeAttr(ad[7])).append("' ");
				}
				if (!TextUtils.isEmpty(ad[5])) {
					sb.append("sta").append("='").append(escapeAttr(ad[5]))
							.append("' ");
				}
				if (!TextUtils.isEmpty(ad[4])) {
					sb.append("city").append("='").append(escapeAttr(ad[4]))
							.append("' ");
				}
				if (!TextUtils.isEmpty(ad[1])) {
					sb.append("stre").append("='").append(escapeAttr(ad[1]))
							.append("' ");
				}
				if (!TextUtils.isEmpty(ad[3])) {
					sb.append("nbh").append("='").append(escapeAttr(ad[3]))
							.append("' ");
				}
				if (!TextUtils.isEmpty(ad[2])) {
					sb.append("box").append("='").append(escapeAttr(ad[2]))
							.append("' ");
				}

				if (!TextUtils.isEmpty(ad[6])) {
					sb.append("zip").append("='").append(escapeAttr(ad[6]))
							.append("' ");
				}
				sb.append("/>");
			}
			sb.append("</").append("adds").append(">");
		}

		if (this.organizations != null) {
			sb.append("<").append("orgs").append(">");
			for (String[] org : this.organizations) {
				// Organization arrays hold label, company and title at indexes 0 to 2. An entry
				// with no company or title still writes an element carrying only its label.
				sb.append("<").append("org").append(" ");
				sb.append("l").append("='")
						.append(escapeAttr(org[0] == null ? "公司" : org[0])).append("' ");

				if (!TextUtils.isEmpty(org[1])) {
					sb.append("com").append("='").append(escapeAttr(org[1]))
							.append("' ");
				}
				if (!TextUtils.isEmpty(org[2])) {
					sb.append("tt").append("='").append(escapeAttr(org[2]))
							.append("' ");
				}
				sb.append("/>");
			}
			sb.append("</").append("orgs").append(">");
		}
		
		if (this.ims != null) {
			sb.append("<").append("ims").append(">");
			// IM arrays hold label, value, custom protocol and protocol at indexes 0 to 3.
			// escapeAttr returns null for a null value, and StringBuilder appends a null String as
			// the text null.
			for (String[] im : this.ims) {
				sb.append("<").append("im").append(" ");
				sb.append("l").append("='")
						.append(escapeAttr(im[0] == null ? "住宅" : im[0])).append("' ");
				sb.append("v").append("='").append(escapeAttr(im[1]))
						.append("' ");
				// Index 3 goes to p, defaulting to "-1", and index 2 goes to t. These mirror
				// PROTOCOL and CUSTOM_PROTOCOL in buildContentValues.
				sb.append("p").append("='")
						.append(escapeAttr(im[3] == null ? "-1"
								: im[3])).append("' ");
				sb.append("t").append("='")
						.append(escapeAttr(im[2] == null ? "未知协议" : im[2])).append("' />");
			}
			sb.append("</").append("ims").append(">");
		}

		if (this.websites != null) {
			sb.append("<").append("urls").append(">");
			for (String[] url : this.websites) {
				sb.append("<").append("url").append(" ");
				sb.append("l").append("='")
						.append(escapeAttr(url[0] == null ? "个人主页" : url[0])).append("' ");
				sb.append("v").append("='").append(escapeAttr(url[1]))
						.append("' />");
			}
			sb.append("</").append("urls").append(">");
		}


		// An img element is written only when a photo string is present. The string is either
		// already set, or loaded here when photoId is positive. If the load returns empty, no img
		// element is written.
		if (!TextUtils.isEmpty(this.photo)) {
			Log.d("LocalContact","buildXml photo 不为空");
			sb.append("<").append("img").append(">");
			sb.append("");
			sb.append("</").append("img").append(">");
		} else if (this.photoId > 0L) {//有头像
			// Measures how long the provider query takes and sends the elapsed milliseconds to the
			// debug log.
			long startTime = System.currentTimeMillis();
			this.photo = ContactUtil.getPhotoString(cr, this.rawId);
			Log.d("LocalContact","buildXml photo 为空 getPhotoString 用时："
					+ (System.currentTimeMillis() - startTime));
			if (!TextUtils.isEmpty(this.photo)) {
				sb.append("<").append("img").append(">");
				sb.append("");
				sb.append("</").append("img").append(">");
			}
		}

		sb.append("</").append("p").append(">");

		this.xml = sb.toString();

		return this.xml;
	}

	/**
	 * Null passes through unchanged, and any other value goes through StringUtil.xmlEscape.
	 */
	private static String escapeAttr(String value) {
		return value == null ? null : StringUtil.xmlEscape(value);
	}

	/**
	 * Hashes the description and caches the result, so later field changes do not alter it. A
	 * value preset through setMd5 is returned as is, without hashing.
	 */
	public String getMd5(ContentResolver cr) {
		if (TextUtils.isEmpty(this.md5)) {
				// getBytes uses the platform default charset, so the hash of non-ASCII names
				// depends on that charset.
				this.md5 = MD5.getMD5(toString().getBytes());
			}

		return this.md5;
	}

	/**
	 * Concatenates the contact's data in a fixed order: name, phones, birthday, nickname, notes,
	 * emails, group titles, addresses, organizations, IMs and websites. Each list is sorted first,
	 * so the same entries given in a different order produce the same string and hence the same
	 * MD5. The sorts act on the object's own lists and stay in effect afterwards.
	 */
	public String buildDescription() {
		StringBuilder sb = new StringBuilder();
		// Only ASCII spaces are removed; for example "Li Lei" becomes "LiLei".
		if (!TextUtils.isEmpty(name))
			sb.append(name.replaceAll(" ", ""));

		if (this.phones != null) {
			// Orders phones by StringUtil.filteringPhoneNum of each value, ignoring case.
			Collections.sort(phones, new Comparator<String[]>() {
				public int compare(String[] lhs, String[] rhs) {
					return StringUtil.filteringPhoneNum(lhs[1]).compareToIgnoreCase(
					StringUtil.filteringPhoneNum(rhs[1]));
				}
				
			});
			for (String[] ph : this.phones) {
				String l = ph[0];
				String v = ph[1];
				// Label and value are joined with no separator, and a null label is appended as
				// the text null. For example, label "work" with value "123" adds "work123".
				if (!TextUtils.isEmpty(v))
					sb.append(l).append(v);
			}
		}

		if (!TextUtils.isEmpty(this.birthday))
			sb.append(this.birthday);

		if (!TextUtils.isEmpty(this.nickName))
			sb.append(this.nickName);

		if (!TextUtils.isEmpty(this.notes))
			sb.append(this.notes);

		if (this.emails != null) {
			Collections.sort(this.emails, new Comparator<String[]>() {

				public int compare(String[] lhs, String[] rhs) {
					// Requires a non-null value at index 1 in every email entry, otherwise
					// compareToIgnoreCase throws NullPointerException. The same holds for the IM
					// and website sorts below.
					return lhs[1].compareToIgnoreCase(rhs[1]);
				}
				
			});
			
			for (String[] em : this.emails) {
				String l = em[0];
				String v = em[1];
				if (!TextUtils.isEmpty(v))
					sb.append(l).append(v);
			}
		}

		if (this.groups != null) {
			Collections.sort(this.groups, new Comparator<Group>() {

				public int compare(Group lhs, Group rhs) {
					String lt = lhs.getTitle();
					String rt = rhs.getTitle();
					// A null title sorts as an empty string, so groups without titles come first.
					if (lt == null)
						lt = "";
					if (rt == null)
						rt = "";

					return lt.compareTo(rt);
				}

			});
			
			for (Group g : this.groups) {
				String t = g.getTitle();
				if (TextUtils.isEmpty(t))
					t = "";
				sb.append(t);
			}

		}
		
		if (this.addresses != null) {
			Collections.sort(this.addresses, new Comparator<String[]>() {

				public int compare(String[] lhs, String[] rhs) {
					// The sort key joins country, region, city, street, neighborhood, PO box and
					// postcode. Null parts become the text null within the key.
					StringBuilder sb = new StringBuilder();
					sb.append(lhs[7]).append(lhs[5]).append(lhs[4]).append(lhs[1]).append(lhs[3]).append(lhs[2]).append(lhs[6]);
					String ls = sb.toString();
					sb.setLength(0);
					sb.append(rhs[7]).append(rhs[5]).append(rhs[4]).append(rhs[1]).append(rhs[3]).append(rhs[2]).append(rhs[6]);
					String rs = sb.toString();

					return ls.compareToIgnoreCase(rs);
				}

			});
			
			for (String[] add : this.addresses) {
				// The label comes first, then the same part order as the sort key, with no
				// separators between parts.
				sb.append(add[0]).append(add[7]).append(add[5]).append(add[4]).append(add[1]).append(add[3]).append(add[2]).append(add[6]);
			}
		}
		
		if (this.organizations != null) {
			Collections.sort(this.organizations, new Comparator<String[]>() {

				public int compare(String[] lhs, String[] rhs) {
					StringBuilder sb = new StringBuilder();
					// Organizations sort by company followed by title; the label is left out of
					// the key.
					sb.append(lhs[1]).append(lhs[2]);
					String ls = sb.toString();
					sb.setLength(0);
					sb.append(rhs[1]).append(rhs[2]);
					String rs = sb.toString();

					return ls.compareToIgnoreCase(rs);
				}

			});
			
			for (String[] org : this.organizations) {
				sb.append(org[0]).append(org[1]).append(org[2]);
			}
		}

		if (this.ims != null) {
			Collections.sort(this.ims, new Comparator<String[]>() {

				public int compare(String[] lhs, String[] rhs) {
					return lhs[1].compareToIgnoreCase(rhs[1]);
				}

			});
			
			for (String[] im : this.ims) {
				sb.append(im[0]).append(im[1]).append(im[2]).append(im[3]);
			}
		}
		
		if (this.websites != null) {
			Collections.sort(this.websites, new Comparator<String[]>() {

				public int compare(String[] lhs, String[] rhs) {
					return lhs[1].compareToIgnoreCase(rhs[1]);
				}

			});
			
			for (String[] web : this.websites) {
				sb.append(web[0]).append(web[1]);
			}
		}

		// The result is trimmed. A contact with no data yields an empty string, which toString
		// treats as not yet built.
		description = sb.toString().trim();
		return description;
	}

	/**
	 * Returns the cached description and builds it only when that cache is empty. An empty result
	 * is therefore rebuilt, and the lists re-sorted, on every call.
	 */
	public String toString() {
		if (TextUtils.isEmpty(description)) {
			buildDescription();
		}
		return description;
	}

	/**
	 * The list is cached as soon as it is non-null, even when empty. Call buildContentValues to
	 * pick up later field changes.
	 */
	public ArrayList<ContentValues> getContentValues() {
		if (dataCvList == null)
			buildContentValues();
		return dataCvList;
	}

	/**
	 * Starts a fresh list on every call. It adds one data row per item, each carrying a mimetype
	 * and raw_contact_id. Rows are added in the order name, phones, birthday, nickname, note,
	 * groups, emails, addresses, organizations, IMs and websites. List entries keep whatever order
	 * the last buildDescription sort left them in.
	 */
	public ArrayList<ContentValues> buildContentValues() {
		dataCvList = new ArrayList<ContentValues>();
		// The name row exists only when name is non-empty. Without it, the family, given, middle,
		// prefix and suffix fields are not written at all.
		if (!TextUtils.isEmpty(name)) {// 加入姓名信息
			ContentValues nameCv = new ContentValues();
			nameCv.put("raw_contact_id", rawId);
			nameCv.put("mimetype", "vnd.android.cursor.item/name");

			if (!TextUtils.isEmpty(this.givenName)
					|| !TextUtils.isEmpty(this.familyName)) {
				// When only the family name is set, it moves into givenName and familyName is
				// cleared on the object itself. Example: family "Wang" with an empty given name
				// gives GIVEN_NAME "Wang" and FAMILY_NAME "". A later buildXml then writes
				// gn='Wang' and no fn attribute.
				if (TextUtils.isEmpty(this.givenName) && !TextUtils.isEmpty(this.familyName)) {
					this.givenName = this.familyName;
					this.familyName = "";
				}
				nameCv.put(CommonDataKinds.StructuredName.GIVEN_NAME, this.givenName);
				nameCv.put(CommonDataKinds.StructuredName.FAMILY_NAME, this.familyName);
			} else {
				nameCv.put(CommonDataKinds.StructuredName.DISPLAY_NAME, this.name);
			}

			if (!TextUtils.isEmpty(this.middleName)) {
				nameCv.put(CommonDataKinds.StructuredName.MIDDLE_NAME,
						this.middleName);
			}

			if (!TextUtils.isEmpty(this.prefix)) {
				nameCv.put(CommonDataKinds.StructuredName.PREFIX, this.prefix);
			}

			if (!TextUtils.isEmpty(this.suffix)) {
				nameCv.put(CommonDataKinds.StructuredName.SUFFIX, this.suffix);
			}

			dataCvList.add(nameCv);
		}

		// Every phone is stored as TYPE_CUSTOM with the entry's label. Unlike the XML builder,
		// entries with an empty number are not skipped here.
		if (this.phones != null && this.phones.size() > 0) {
			for (String[] ph : phones) {
				ContentValues phoneCv = new ContentValues();
				phoneCv.put("mimetype", "vnd.android.cursor.item/phone_v2");
				phoneCv.put(CommonDataKinds.Phone.NUMBER, ph[1]);
				phoneCv.put(CommonDataKinds.Phone.TYPE,
						CommonDataKinds.Phone.TYPE_CUSTOM);
				phoneCv.put(CommonDataKinds.Phone.LABEL, ph[0]);
				phoneCv.put("raw_contact_id", rawId);
				dataCvList.add(phoneCv);
			}
		}

		if (!TextUtils.isEmpty(this.birthday)) {
			ContentValues bdayCv = new ContentValues();
			bdayCv.put("mimetype", "vnd.android.cursor.item/contact_event");
			bdayCv.put("raw_contact_id", rawId);
			bdayCv.put(CommonDataKinds.Event.TYPE,
					CommonDataKinds.Event.TYPE_BIRTHDAY);
			// The birthday string is stored as given, with no date parsing or reformatting.
			bdayCv.put(CommonDataKinds.Event.START_DATE, this.birthday);
			dataCvList.add(bdayCv);
		}

		if (!TextUtils.isEmpty(this.nickName)) {
			ContentValues ncv = new ContentValues();
			ncv.put("mimetype", "vnd.android.cursor.item/nickname");
			ncv.put("raw_contact_id", rawId);
			ncv.put(CommonDataKinds.Nickname.NAME, this.nickName);
			dataCvList.add(ncv);
		}

		if (!TextUtils.isEmpty(this.notes)) {
			ContentValues ncv = new ContentValues();
			ncv.put("mimetype", "vnd.android.cursor.item/note");
			ncv.put("raw_contact_id", rawId);
			ncv.put(CommonDataKinds.Note.NOTE, this.notes);
			dataCvList.add(ncv);
		}
		
		if(this.groups != null && this.groups.size() > 0){
			for (Group g : groups) {
				ContentValues cv = new ContentValues();
				cv.put("raw_contact_id", rawId);
				cv.put("mimetype", "vnd.android.cursor.item/group_membership");
				// Membership is keyed by the group's row id from Group.getId. The group title is
				// not part of the row.
				cv.put(CommonDataKinds.GroupMembership.GROUP_ROW_ID, g.getId());
				dataCvList.add(cv);
			}
		}

		if (this.emails != null && this.emails.size() > 0) {
			for (String[] em : emails) {
				ContentValues emailCv = new ContentValues();
				emailCv.put("mimetype", "vnd.android.cursor.item/email_v2");
				emailCv.put("raw_contact_id", rawId);
				emailCv.put(CommonDataKinds.Email.ADDRESS, em[1]);
				emailCv.put(CommonDataKinds.Email.TYPE,
						CommonDataKinds.Email.TYPE_CUSTOM);
				emailCv.put(CommonDataKinds.Email.LABEL, em[0]);
				dataCvList.add(emailCv);
			}
		}

		if (this.addresses != null && this.addresses.size() > 0) {
			for (String[] add : addresses) {
				ContentValues adrCv = new ContentValues();
				adrCv.put("mimetype",
						"vnd.android.cursor.item/postal-address_v2");
				adrCv.put(CommonDataKinds.StructuredPostal.TYPE,
						CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
				// Address indexes map to LABEL, STREET, POBOX, NEIGHBORHOOD, CITY, REGION,
				// POSTCODE and COUNTRY, in that order from 0 to 7.
				adrCv.put(CommonDataKinds.StructuredPostal.LABEL, add[0]);
				adrCv.put(CommonDataKinds.StructuredPostal.STREET, add[1]);
				adrCv.put(CommonDataKinds.StructuredPostal.POBOX, add[2]);
				adrCv.put(CommonDataKinds.StructuredPostal.NEIGHBORHOOD, add[3]);
				adrCv.put(CommonDataKinds.StructuredPostal.CITY, add[4]);
				adrCv.put(CommonDataKinds.StructuredPostal.REGION, add[5]);
				adrCv.put(CommonDataKinds.StructuredPostal.POSTCODE, add[6]);
				adrCv.put(CommonDataKinds.StructuredPostal.COUNTRY, add[7]);
				adrCv.put("raw_contact_id", rawId);
				dataCvList.add(adrCv);
			}
		}

		if (this.organizations != null && this.organizations.size() > 0) {
			for (String[] org : organizations) {
				ContentValues orgCv = new ContentValues();
				orgCv.put("mimetype", "vnd.android.cursor.item/organization");
				orgCv.put("raw_contact_id", rawId);
				orgCv.put(CommonDataKinds.Organization.TYPE,
						CommonDataKinds.Organization.TYPE_CUSTOM);
				orgCv.put(CommonDataKinds.Organization.COMPANY, org[1]);

				orgCv.put(CommonDataKinds.Organization.TITLE, org[2]);
				orgCv.put(CommonDataKinds.Organization.LABEL, org[0]);
				dataCvList.add(orgCv);
			}
		}

		if (this.ims != null && this.ims.size() > 0) {
			for (String[] im : ims) {
				ContentValues imCv = new ContentValues();
				imCv.put("mimetype", "vnd.android.cursor.item/im");
				imCv.put("raw_contact_id", rawId);
				imCv.put(CommonDataKinds.Im.LABEL, im[0]);
				imCv.put(CommonDataKinds.Im.DATA, im[1]);
				imCv.put(CommonDataKinds.Im.TYPE, CommonDataKinds.Im.TYPE_CUSTOM);
				// Index 3 fills PROTOCOL and index 2 fills CUSTOM_PROTOCOL, matching the p and t
				// attributes in the XML.
				imCv.put(CommonDataKinds.Im.PROTOCOL, im[3]);
				imCv.put(CommonDataKinds.Im.CUSTOM_PROTOCOL, im[2]);
				dataCvList.add(imCv);

			}
		}

		if (this.websites != null && this.websites.size() > 0) {
			for (String[] web : websites) {

				ContentValues webupCv = new ContentValues();
				webupCv.put("mimetype", "vnd.android.cursor.item/website");
				webupCv.put("raw_contact_id", rawId);
				webupCv.put(CommonDataKinds.Website.LABEL, web[0]);
				webupCv.put(CommonDataKinds.Website.DATA, web[1]);
				webupCv.put(CommonDataKinds.Website.TYPE,
						CommonDataKinds.Website.TYPE_CUSTOM);

				dataCvList.add(webupCv);

			}
		}

		return dataCvList;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isStarred() {
		return isStarred;
	}

	public void setStarred(boolean isStarred) {
		this.isStarred = isStarred;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getPinYinName() {
		return pinYinName;
	}

	public void setPinYinName(String pinYinName) {
		StringUtil.xmlEscape(pinYinName);
		this.pinYinName = pinYinName;
	}

	public String[] getDialerFullNumber() {
		return dialerFullNumber;
	}

	public void setDialerFullNumber(String[] dialerFullNumber) {
		for (String dd : dialerFullNumber) {
			StringUtil.xmlEscape(dd);
		}
		this.dialerFullNumber = dialerFullNumber;
	}

	public String getDialerHeaderNumber() {
		return dialerHeaderNumber;
	}

	public void setDialerHeaderNumber(String dialerHeaderNumber) {
		StringUtil.xmlEscape(dialerHeaderNumber);
		this.dialerHeaderNumber = dialerHeaderNumber;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		StringUtil.xmlEscape(phone);
		this.phone = phone;
	}

	public int getRawId() {
		return rawId;
	}

	public void setRawId(int rawId) {
		this.rawId = rawId;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(String lookupKey) {
		StringUtil.xmlEscape(lookupKey);
		this.lookupKey = lookupKey;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		StringUtil.xmlEscape(name);
		this.name = name;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		StringUtil.xmlEscape(familyName);
		this.familyName = familyName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		StringUtil.xmlEscape(middleName);
		this.middleName = middleName;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		StringUtil.xmlEscape(givenName);
		this.givenName = givenName;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		StringUtil.xmlEscape(prefix);
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		StringUtil.xmlEscape(suffix);
		this.suffix = suffix;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		StringUtil.xmlEscape(tagName);
		this.tagName = tagName;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		StringUtil.xmlEscape(sortKey);
		this.sortKey = sortKey;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		StringUtil.xmlEscape(photo);
		this.photo = photo;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public int hasPhoneNum() {
		return hasPhoneNum;
	}

	public void setHasPhoneNum(int hasPhoneNum) {
		this.hasPhoneNum = hasPhoneNum;
	}

	public ArrayList<Integer> getGroupIDList() {
		return groupIDList;
	}

	public void setGroupIDList(ArrayList<Integer> groupID) {
		this.groupIDList = groupID;
	}

	public ArrayList<Group> getGroups() {
		return groups;
	}

	/**
	 * A null list is stored without the escaping loop running.
	 */
	public void setGroups(ArrayList<Group> groups) {

		if (groups != null) {
			Group g;
			// Each title is replaced by StringUtil.xmlEscape of itself, which mutates the caller's
			// Group objects. Passing the same groups again escapes the titles again. The update
			// clause runs after the body, so g is always assigned by next() before it is used.
			for (Iterator<Group> it = groups.iterator(); it.hasNext(); 
			g.setTitle(StringUtil.xmlEscape(g.getTitle()))) {
				g = it.next();
			}
		}

		this.groups = groups;
	}

	public ArrayList<String[]> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<String[]> phones) {
		if (phones != null) {
			for (String[] pp : phones) {
				for (String p : pp) {
					StringUtil.xmlEscape(p);
				}
			}
		}

		this.phones = phones;
	}

	public ArrayList<String[]> getEmails() {
		return emails;
	}

	public void setEmails(ArrayList<String[]> emails) {
		if (emails != null) {
			for (String[] ee : emails) {
				for (String e : ee) {
					StringUtil.xmlEscape(e);
				}
			}
		}

		this.emails = emails;
	}

	public ArrayList<String[]> getAddresses() {
		return addresses;
	}

	public void setAddresses(ArrayList<String[]> addresses) {
		if (addresses != null) {
			for (String[] aa : addresses) {
				for (String a : aa) {
					StringUtil.xmlEscape(a);
				}
			}
		}
		this.addresses = addresses;
	}

	public ArrayList<String[]> getOrganizations() {
		return organizations;
	}

	public void setOrganizations(ArrayList<String[]> organizations) {
		if (organizations != null) {
			for (String[] oo : organizations) {
				for (String o : oo) {
					StringUtil.xmlEscape(o);
				}
			}
		}
		this.organizations = organizations;
	}

	public ArrayList<String[]> getIms() {
		return ims;
	}

	public void setIms(ArrayList<String[]> ims) {
		if (ims != null) {
			for (String[] ii : ims) {
				for (String i : ii) {
					StringUtil.xmlEscape(i);
				}
			}
		}
		this.ims = ims;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		StringUtil.xmlEscape(notes);
		this.notes = notes;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		StringUtil.xmlEscape(nickName);
		this.nickName = nickName;
	}

	public ArrayList<String[]> getWebsites() {
		return websites;
	}

	public void setWebsites(ArrayList<String[]> websites) {
		if (websites != null) {
			for (String[] ww : websites) {
				for (String w : ww) {
					StringUtil.xmlEscape(w);
				}
			}
		}
		this.websites = websites;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		StringUtil.xmlEscape(birthday);
		this.birthday = birthday;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * A value set here is returned by getMd5 without hashing, and buildXml then writes it as the
	 * md5 attribute.
	 */
	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getOperationType() {
		return operationType;
	}

	/**
	 * Defaults to "add" until this setter changes it.
	 */
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

}
