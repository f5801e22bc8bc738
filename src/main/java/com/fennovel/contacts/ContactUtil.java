/*
 * Reads and writes the Android contacts provider through a ContentResolver, turning Data,
 * RawContacts and Groups rows into strings, String arrays, Group objects and LocalContact objects,
 * and writing the same shapes back as Data rows keyed by raw contact id. readLocalContact and
 * creatContact are built from the per-field getters and setters, so the slot order of each array
 * must match between reader and writer: phones and emails are {label, value}, organizations
 * {label, company, title}, and addresses have eight slots. Group helpers report outcomes through
 * the value of a returned id: null for no name, 0 for no matching group, and a negative id for a
 * group that already existed. State is shared through static fields: readLocalContact replaces
 * contactMap and parserContacts replaces groupList from a SAX parse of an XML string.
 * getContactMap and getGroupList return whatever the last such call stored, or null before one has
 * run.
 */
package com.fennovel.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ContactUtil {
    /**
     * Groups from the most recent parserContacts call; getGroupList returns this list itself, and
     * it is null until a parse has run.
     */
    static private ArrayList<Group> groupList;
    /**
     * Group rows as ContentValues that getGroupCvList copies into an array; getGroupCvList reads
     * its size directly, so this list must be set before that call.
     */
    static private ArrayList<ContentValues> groupCvList;
    /**
     * Outer list of segments, each an inner list of data ContentValues; getSegmentDataCvList turns
     * every inner list into its own array and keeps the segment order.
     */
    static private ArrayList<ArrayList<ContentValues>> segmentDataCvList;
    /**
     * Maps raw contact id to LocalContact. Each readLocalContact call replaces it with a fresh
     * map, and getContactMap exposes it.
     */
    static private SparseArray<LocalContact> contactMap;

    /**
	 * 获取头像数据 base64编码
	 * 
	 * @param cr
	 * @param rawContactId
	 * @return String
	 */
	static public String getPhotoString(ContentResolver cr, int rawContactId) {
		// Encodes the bytes from getPhotoByte. Base64.DEFAULT output contains line breaks, and
		// setContactPhoto(ContentResolver, int, String) decodes with the same flag, so a string
		// from here can be written back unchanged. Returns null when the raw contact has no photo
		// row.
		String data = null;
		byte[] photo = getPhotoByte(cr, rawContactId);
		if (photo != null) {
			data = Base64.encodeToString(photo, Base64.DEFAULT);
		}
		return data;
	}

	/***
	 * 获取头像数据
	 * 
	 * @param cr
	 * @param rawContactId
	 * @return byte[]
	 */
	static public byte[] getPhotoByte(ContentResolver cr, int rawContactId) {
	    byte[] data = null;
	    // Selects the raw contact's Data rows whose mimetype is the photo item type. The id and
	    // mimetype are concatenated into the selection rather than passed as arguments.
	    Cursor cursor = cr.query(
	            Data.CONTENT_URI,
	            new String[] { Photo.PHOTO },
	                    "raw_contact_id" + " = " + rawContactId + " and "
	                            + Data.MIMETYPE + " ='" + Photo.CONTENT_ITEM_TYPE
	                            + "'", null, null);
	    // Only the first matching row is read. Any further photo rows are ignored, and with no row
	    // the result stays null.
	    if (cursor.moveToNext()) {
	        data = cursor.getBlob(0);
	    }
	    cursor.close();
	    return data;
	}
    /**
     * 获取联系人的所在的组 ID
     * @param cr
     * @param rawContactId
     * @return null 表示数据无效
     */
    public static List<Integer> getGroupID(ContentResolver cr, int rawContactId) {
        // Returns null, not an empty list, when the raw contact has no group membership rows, so
        // callers must test for null before iterating.
        List<Integer> gids = null;
        String[] projection = { GroupMembership.GROUP_ROW_ID };
        String where = GroupMembership.RAW_CONTACT_ID + "=" + rawContactId + " and "
                + Data.MIMETYPE + " = '" + GroupMembership.CONTENT_ITEM_TYPE
                + "'";
        Cursor cursor = cr.query(Data.CONTENT_URI, projection, where, null, null);
        // The list exists only when the cursor is non-empty. The loop below can add to it without
        // a check because moveToNext fails at once when the count is zero.
        if (cursor.getCount() > 0) {
            gids = new ArrayList<Integer>();
        }
        while (cursor.moveToNext()) {
            gids.add(cursor.getInt(0));
        }
        cursor.close();
        return gids;
    }
    
    /**
     * Runs the same membership query as getGroupID, then builds a Group for each group row id,
     * fetching its title with a separate getGroupTitle query per row. Returns null when there are
     * no memberships.
     */
    public static ArrayList<Group> getGroupInfo(ContentResolver cr, int rowContactId){
    	ArrayList<Group> groups = null;
    	String[] projection = { GroupMembership.GROUP_ROW_ID };
    	String where = GroupMembership.RAW_CONTACT_ID + "=" + rowContactId + " and "
    			+ Data.MIMETYPE + " = '" + GroupMembership.CONTENT_ITEM_TYPE
    			+ "'";
    	Cursor cursor = cr.query(Data.CONTENT_URI, projection, where, null, null);
    	if (cursor.getCount() > 0) {
    		groups = new ArrayList<Group>();
    	}
    	
    	while(cursor.moveToNext()){
    		int gid = cursor.getInt(0);
    		Group group = new Group();
    		group.setId(gid);
    		// getGroupTitle matches only groups that are not deleted and are visible. A membership
    		// that points at a hidden or deleted group still yields a Group, but its title is
    		// null.
    		group.setTitle(getGroupTitle(cr,gid));
    		groups.add(group);
    	}
        cursor.close();
        return groups;
    }

    /**
     * 根据组ID获取组名称
     * 
     * @param cr
     * @param gid
     * @return null为无效，其他为有效组名
     */
    public static String getGroupTitle(ContentResolver cr, int gid) {
        // Returns null when no group has this id or the group is deleted or hidden; otherwise
        // returns the title from the first matching row.
        String groupName = null;
        Cursor cursor = cr.query(Groups.CONTENT_URI,
                new String[] { Groups.TITLE },
                Groups._ID + "=" + gid + " and " + Groups.DELETED + " = 0 and "
                        + Groups.GROUP_VISIBLE + " = 1 ", null, null);
        if (cursor.moveToNext()) {
            groupName = cursor.getString(0);
        }
        cursor.close();
        return groupName;
    }

    /**
     * 获取所有组的ID和名称
     * 
     * @param cr
     * @return
     */
    public static ArrayList<String[]> getAllGroups(ContentResolver cr) {
        // Each element is a two-slot array {id, title}, both read as strings. Only groups with
        // deleted 0 and group_visible 1 are listed, and an empty list, not null, is returned when
        // there are none.
        ArrayList<String[]> groups = new ArrayList<String[]>();
        Cursor cursor = cr.query(Groups.CONTENT_URI, new String[] {
                Groups._ID, Groups.TITLE }, Groups.DELETED
                + " = 0 and " + Groups.GROUP_VISIBLE + " = 1 ", null, null);
        while (cursor.moveToNext()) {
            String[] groupInfo = new String[] { cursor.getString(0),
                    cursor.getString(1) };
            groups.add(groupInfo);
        }
        cursor.close();
        return groups;
    }
    /**
     * 获取系统所有组ID以及组名称，version字段提供使用。
     * @param cr：连接对象
     * @return：返回类包括ID、title、version
     */
    public static ArrayList<Group> getAllGroupsList(ContentResolver cr) {
        // This local list shadows the static groupList field, so this method leaves the parsed
        // group list untouched.
        ArrayList<Group> groupList = new ArrayList<Group>();
        Cursor cursor = cr.query(Groups.CONTENT_URI, new String[] {
                Groups._ID, Groups.TITLE,Groups.VERSION }, Groups.DELETED
                + " = 0 and " + Groups.GROUP_VISIBLE + " = 1 ", null, null);
        while (cursor.moveToNext()) {
        	Group group = new Group();
        	// Id and version are read as strings and passed to Integer.parseInt, so a null or
        	// non-numeric column value throws NumberFormatException.
        	group.setId(Integer.parseInt(cursor.getString(0)));
        	group.setTitle(cursor.getString(1));
        	group.setVersion(Integer.parseInt(cursor.getString(2)));
        	groupList.add(group);
        }
        cursor.close();
        return groupList;
    }
    
    /**
     * 取群组的成员数
     * 
     * @param cr
     * @param groupID
     * @return
     */
	public static int getGroupMemberCount(ContentResolver cr, String groupID) {
    	// Counts the distinct raw contact ids in the group. For example, membership rows 4, 4 and
    	// 9 give the set {4, 9} and a result of 2. An empty cursor leaves the set null, and 0 is
    	// returned.
    	Set<Integer> set=null;
        // groupID is placed into the selection text as given, so it must be a numeric string.
        Cursor cursor = cr.query(Data.CONTENT_URI,
                new String[] { GroupMembership.RAW_CONTACT_ID }, GroupMembership.GROUP_ROW_ID
                        + "=" + groupID + " and " + Data.MIMETYPE+ "='"+GroupMembership.CONTENT_ITEM_TYPE+"'", null, null);
        if (cursor.getCount() > 0) {
			set = new HashSet<Integer>();
	        while (cursor.moveToNext()) {
	        	set.add(cursor.getInt(0));
	        }
        }
    	cursor.close();
        return set==null?0:set.size();
    }

	/**
	 * 取群组汇总的成员数
	 * @param cr
	 * @param groupId
	 * @return
	 */
	public static int getSummryCount(ContentResolver cr,int groupId) {
		// Reads the provider's summary count for one group from the summary URI. The loop keeps
		// the value from the last row, and 0 is returned when the id matches nothing.
		int summryCount=0;
        String[] projection = { Groups.SUMMARY_COUNT };
        String where =Groups._ID +"="+ groupId;
        Cursor cursor = cr.query(Groups.CONTENT_SUMMARY_URI, projection, where, null, null);
        while(cursor.moveToNext()){
        	summryCount=cursor.getInt(cursor.getColumnIndex(Groups.SUMMARY_COUNT));
        }
		cursor.close();
        return summryCount;
	}
	/**
     * 根据分组ID获取组员
     * 
     * @param contentResolver
     * @param groupID
     * @param type
     *            :==1 表示取组外的成员，其他值表示取组内成员
     * @return
     */
    public static ArrayList<LocalContact> getGroupMember(
			ContentResolver contentResolver, String groupID, int type) {
		// Collects the member raw contact ids, inverts the set when asked, and passes the ids to
		// getWantedContacts. That method builds one LocalContact for each raw id that has at least
		// one phone row.
		ArrayList<Integer> cids = null;
		StringBuilder sb = new StringBuilder();
		sb.append(GroupMembership.GROUP_ROW_ID).append("=").append(groupID)
				.append(" and ").append(Data.MIMETYPE).append(" = '")
				.append(GroupMembership.CONTENT_ITEM_TYPE).append("'");
		String selection = sb.toString();
		Cursor cursor = contentResolver.query(Data.CONTENT_URI,
				new String[] { GroupMembership.RAW_CONTACT_ID }, selection, null,
				null);
		// cids stays null when the group has no members; getWantedContacts returns null for both
		// null and empty input.
		if (cursor.getCount() > 0) {
			cids = new ArrayList<Integer>();
		}
		while (cursor.moveToNext()) {
			cids.add(cursor.getInt(0));
		}

		// type 1 turns the result into non-members: every raw contact id is loaded and the members
		// are removed. For example, members {3, 5} and raw contacts {1, 3, 5, 8} give {1, 8}.
		if (type == 1) {
			ArrayList<Integer> temp = null;
			cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
					RawContacts._ID }, null, null, null);

			if (cursor.getCount() > 0) {
				temp = new ArrayList<Integer>();
			}

			while (cursor.moveToNext()) {
				temp.add(cursor.getInt(0));
			}

			// With no members, every raw contact is a non-member, so the full id list is used
			// directly.
			if (cids == null) {
				cids = temp;
			} else {
				for (Integer i : cids) {
					// i is an Integer, so List.remove(Object) is chosen and the value is removed,
					// not the element at that index. Changing i to int would switch this to
					// removal by position.
					temp.remove(i);
				}
				// cids is cleared and refilled with the remaining ids, so the same list object is
				// returned with new contents.
				cids.clear();
				cids.addAll(temp);
			}

		}
		cursor.close();
		return getWantedContacts(contentResolver, cids);
	}

    /**
     * 将联系人指定的群组下
     * 
     * @param cr
     * @param groupId
     * @param rawIds
     *            ：联系人的ID
     */
    public static void addMemberToGroupByRawId(ContentResolver cr,
            String groupId, ArrayList<Integer> rawIds) {
        // Null or empty input returns early, so bulkInsert is never called with a zero-length
        // array.
        if (rawIds == null || rawIds.size() == 0)
            return;
        // Builds one membership Data row per raw id and sends them all in a single bulkInsert.
        // groupId is stored as the string it was given.
        ContentValues[] cvs = new ContentValues[rawIds.size()];
        int i = 0;
        for (Integer rawId : rawIds) {
            ContentValues values = new ContentValues();
            values.put(GroupMembership.RAW_CONTACT_ID, rawId);
            values.put(GroupMembership.GROUP_ROW_ID, groupId);
            values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            cvs[i++] = values;
        }
        cr.bulkInsert(Data.CONTENT_URI, cvs);
    }

    /**
     * 创建组并添加成员
     * 
     * @param cr
     * @param groupName
     * @param rawIds
     *            ：联系人的ID
     */
    public static Long createGroupAndAddMember(ContentResolver cr,
            String groupName, ArrayList<Integer> rawIds) {
        // The return value follows createGroup's sign rule: a positive id for a newly created
        // group and a negative id when a group with that title already existed. Null is returned
        // for a null rawIds list, or when isGroupExists yields null for a null name.
        if (rawIds == null)
            return null;
        Long gid;
        // The title "临时" is handled by deleting every group with that title and then creating a
        // fresh one. This branch calls only createGroup and does not insert the rawIds itself.
        if ("临时".equals(groupName)) {
            deleteGroupByTitle(cr, "临时");
            gid = createGroup(cr,groupName);
        } else {
            gid = isGroupExists(cr,groupName);
            if (gid != null) {
                // A result of 0 from isGroupExists means no visible, undeleted group has the
                // title, so a new group is created and the members are added to it.
                if (gid == 0) {
                    gid = createGroup(cr,groupName);
                    addMemberToGroupByRawId(cr, "" + gid, rawIds);
                } else if (gid > 0) {
                    deleteGroup(cr,"" + gid);
                    addMemberToGroupByRawId(cr, "" + gid,
                            rawIds);
                    gid = -gid;
                }
            }
        }
        return gid;
    }

    /**
     * 判断自定义组是否存在
     * 
     * @param cr
     * @param groupName
     * @return null:组名为空 0:组不存在 >0:已存在的组ID
     */
    public static Long isGroupExists(ContentResolver cr, String groupName) {
        // Returns null only for a null name, 0 when no visible undeleted group matches, and
        // otherwise the id of the first match. The name is trimmed before matching, so " Family "
        // finds a group titled "Family".
        Long l = null;
        // 只查找可见且未删除的组
        if (groupName != null) {
            long ret = 0;
            // The title is passed as a selection argument, so quotes or other special characters
            // in the name need no escaping.
            Cursor cursor = cr.query(
                    Groups.CONTENT_URI,
                    new String[] { Groups._ID },
                    Groups.TITLE + "=? and " + Groups.DELETED
                            + " = 0 and " + Groups.GROUP_VISIBLE + " = 1 ",
                    new String[] { groupName.trim() }, null);
            if (cursor.getCount() > 0 && cursor.moveToNext()) {
                ret = cursor.getInt(0);
            }
            cursor.close();
            l = ret;
        }
        return l;
    }

    /**
     * 判断自定义组ID是否存在
     * 
     * @param cr
     * @param groupId
     * @return
     */
    public static boolean isGroupIdExists(ContentResolver cr, int groupId) {
        // Ids of 0 or less return false without a query. Otherwise the result is true when any
        // group row with this id is neither deleted nor hidden.
        boolean ret = false;
        if (groupId > 0) {
            Cursor cursor = cr
                    .query(Groups.CONTENT_URI,
                            new String[] { Groups._ID },
                            Groups._ID + "='" + groupId + "' and "
                                    + Groups.DELETED + " = 0 and "
                                    + Groups.GROUP_VISIBLE + " = 1 ", null,
                            null);
            if (cursor.getCount() > 0) {
                ret = true;
            } else {
                ret = false;
            }
            cursor.close();
        }
        return ret;
    }


    /**
     * 将联系人指定组中删除
     * 
     * @param cr
     * @param gid
     * @param cids
     *            ：联系人的rawContactId
     */
    public static void removeMemberFromGroup(ContentResolver cr,
            String gid, ArrayList<Integer> cids) {
        // Issues one delete per raw contact id, each limited to this group's membership rows, so
        // the contact's other data rows stay. A null list does nothing.
        if (cids != null) {
            for (Integer cid : cids) {
            	cr.delete(Data.CONTENT_URI, RawContacts.Data.RAW_CONTACT_ID
                        + "=? and " + GroupMembership.GROUP_ROW_ID + "=? and "
                        + Data.MIMETYPE + " = ?", new String[] { "" + cid, gid,
                        GroupMembership.CONTENT_ITEM_TYPE });
            }
        }
    }

    /**
     * 根据联系人ID获取rawContactId
     * 
     * @param cr
     * @param contactId
     * @return
     */
    public static int getRawContactID(ContentResolver cr, int contactId) {
        // Returns the id of the first raw contact belonging to the aggregated contact, or 0 when
        // there is none. If several raw contacts are joined into one contact, only one id is
        // returned, and provider row order decides which.
        int cid = 0;
        Cursor cursor = cr.query(RawContacts.CONTENT_URI,
                new String[] { RawContacts._ID },
                RawContacts.CONTACT_ID + " = " + contactId, null, null);
        if (cursor.moveToNext()) {
            cid = cursor.getInt(0);
        }
        cursor.close();
        return cid;
    }
    /**
     * 取得联系人的version信息
     * @param cr：连接对象
     * @param contactId：contact_id
     * @return
     */
    public static int getContactVersion(ContentResolver cr, int contactId){
    	// Reads RawContacts.VERSION from the aggregate's first raw contact, or 0 when there is
    	// none. The provider increases this version when the raw contact or its data changes, so
    	// callers can compare two readings.
    	int version=0;
    	Cursor cursor = cr.query(RawContacts.CONTENT_URI,
                new String[] { RawContacts.VERSION },
                RawContacts.CONTACT_ID + " = " + contactId, null, null);
        if (cursor.moveToNext()) {
            version = cursor.getInt(0);
        }
        cursor.close();
        return version;
    }

    /**
     * 获取联系人姓名
     * 
     * @param cr
     * @param rowContactId
     * @return
     */
    public static String getName(ContentResolver cr, int rowContactId) {
        // The name is the display name on the raw contact's first phone row, so a raw contact
        // without phone numbers returns null even if it has a name.
        String name = null;
        Cursor cursor = cr.query(
                Phone.CONTENT_URI,
                new String[] { Phone.DISPLAY_NAME },
                Phone.RAW_CONTACT_ID + " = "
                        + rowContactId, null, null);
        if (cursor.moveToNext()) {
            name = cursor.getString(0);
        }
// Prints the id and the resolved name to standard output on every call.
System.out.println("getName rowContactId=="+rowContactId+"=="+"name=="+name);
        cursor.close();
        return name;
    }

    /**
     * 获取联系人的号码和类型
     * @param context
     * @param rawId
     * @return:号码和号码显示名称 ，当有number==null时，表示无联系人的电话号码，label == null时，表示无联系人的电话号码没有LABEL标签
     */
    public static ArrayList<String[]> getPhones(Context context,int rawId) {
        // Each element is {label, number}. Rows of custom type keep their stored LABEL, while
        // other types get the localized text from Phone.getTypeLabel with an empty default.
        // Returns null when the cursor is null or empty.
        ArrayList<String[]> result = null;
        
        Cursor cursor = context.getContentResolver().query(
                Phone.CONTENT_URI,
                new String[] { Phone.LABEL,
                		Phone.NUMBER,Phone.TYPE },
                Phone.RAW_CONTACT_ID + " = "
                        + rawId, 
                        null,null);
        if(cursor!=null&&cursor.getCount()>0){
        	result = new ArrayList<String[]>();
        	Resources res = context.getResources();
        	
        	while(cursor.moveToNext()) {
        		// The array has two slots even though TYPE is read: the type only chooses the
        		// label. This matches the {label, number} layout that setContactPhones reads.
        		String[] phone = new String[2];
        		int phoneType = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
        		String phoneLable = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
				String phoneNum =cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        		
        		// A TYPE_CUSTOM row keeps its LABEL column as it is, and that value may itself be
        		// null.
        		if (phoneType != Phone.TYPE_CUSTOM) {
					phoneLable = (String) Phone.getTypeLabel(res, phoneType, "");
				}
        		phone[0] = phoneLable;
        		phone[1] = phoneNum;
        		result.add(phone);
        	}
        }
        
        if(cursor!=null){
        	cursor.close();
        }
        return result;
    }

    /**
     * 获取E-mail Address及LABEL，无LABEL时按TYPE取名称
     * 
     * @param cr
     * @param rawId
     */
    public static ArrayList<String[]> getEmails(ContentResolver cr, int rawId) {
        // Each element is {label, address}. A null LABEL is replaced by fixed text for TYPE_HOME,
        // TYPE_WORK, TYPE_OTHER or TYPE_MOBILE, and any other type keeps a null label. Returns
        // null when the raw contact has no email rows.
        ArrayList<String[]> result = null;
        
        Cursor cursor = cr.query(
                Email.CONTENT_URI,
                new String[] { Email.LABEL,
                		Email.DATA,
                        Email.TYPE },
                Email.RAW_CONTACT_ID + " = "
                        + rawId, null, null);
        if (cursor.getCount() > 0) {
            result = new ArrayList<String[]>();
        }
        while (cursor.moveToNext()) {
            String[] email = new String[] { cursor.getString(0),cursor.getString(1)};
            if(email[0]==null){
            	int type=cursor.getInt(2);
            	switch(type){
            	  case Email.TYPE_HOME:       email[0] = "家用";           break;  
            	  case Email.TYPE_WORK:       email[0] = "单位";            break; 
            	  case Email.TYPE_OTHER:      email[0] = "其他";           break;   
            	  case Email.TYPE_MOBILE:     email[0] = "手机";          break;   
            	}
            }
            result.add(email);
        }
        cursor.close();
        return result;
    }

    /**
     * 获取地址信息(标签、街道、邮箱、居住地点、城市、省、邮编、国家)
     * address:[LABEL,StreetData,POBoxData,
     * NeighborhoodData,CityData,RegionData,
     * PostcodeData,CountryData]
     */
    public static ArrayList<String[]> getAddress(ContentResolver cr,int rawId) {
        // The mimetype argument limits the query to postal rows. Each element has eight slots in
        // the order label, street, PO box, neighborhood, city, region, postcode, country, the same
        // order setContactAddress reads.
        ArrayList<String[]> result = null;
        Cursor cursor = cr.query(
        		Data.CONTENT_URI,
                new String[] {
                		StructuredPostal.LABEL, 
                		StructuredPostal.STREET, 
                		StructuredPostal.POBOX,
                		StructuredPostal.NEIGHBORHOOD, 
                		StructuredPostal.CITY,
                		StructuredPostal.REGION, 
                		StructuredPostal.POSTCODE,
                		StructuredPostal.COUNTRY,
                		StructuredPostal.TYPE}, 
                        Data.RAW_CONTACT_ID + " = ? and " + Data.MIMETYPE + " = ?",
                new String[] { String.valueOf(rawId), StructuredPostal.CONTENT_ITEM_TYPE }, 
                null);
        
        if (cursor.getCount() > 0) {
            result = new ArrayList<String[]>();
        }
        while (cursor.moveToNext()) {
        	String addLable =  cursor.getString(cursor.getColumnIndex(StructuredPostal.LABEL));
        	String addStreet =  cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
        	String addPobox =  cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));
        	String addNeighborhood =  cursor.getString(cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
        	String addCity =  cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
        	String addRegion =  cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
        	String addPostCode =  cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
        	String addCountry =  cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
        	int addType =  cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE));
        	// Only a missing label is derived from TYPE. Home, work and other map to fixed text,
        	// while a custom or unknown type leaves slot 0 null; every other slot is turned from
        	// null into an empty string below.
        	if(addLable == null){
        		switch(addType){
        		case StructuredPostal.TYPE_HOME:  addLable = "住宅";   break;
        		case StructuredPostal.TYPE_WORK:  addLable = "单位";   break;
        		case StructuredPostal.TYPE_OTHER: addLable = "其他";   break;
        		}
        	}
        	String[] address = new String[] { 
        			addLable,
        			addStreet ==null?"":addStreet,
        			addPobox ==null?"":addPobox,
        			addNeighborhood ==null?"":addNeighborhood,
        			addCity ==null?"":addCity,
        			addRegion ==null?"":addRegion,
        			addPostCode ==null?"":addPostCode,
        			addCountry ==null?"":addCountry
	        				};
            result.add(address);
        }
        cursor.close();
        return result;
    }

    /**
     * 获取工作单位 organization:[LABEL,COMPANY,TITLE]
     */
    public static ArrayList<String[]> getOrganization(ContentResolver cr, int rawId) {
        // Each element is {label, company, title}, the order setContactOrganization reads. Company
        // and title default to empty strings, and the label falls back to a value chosen by TYPE.
        // Returns null when there are no organization rows.
        ArrayList<String[]> result = null;
        Cursor cursor = cr.query(
            Data.CONTENT_URI,
            new String[] { 
            		Organization.LABEL, 
            		Organization.COMPANY, 
            		Organization.TITLE,
            		Organization.TYPE }, 
            		Data.RAW_CONTACT_ID + " = ? and " + Data.MIMETYPE + " = ?",
                    new String[] { String.valueOf(rawId), Organization.CONTENT_ITEM_TYPE }, 
                    null);
        if (cursor.getCount() > 0) {
            result = new ArrayList<String[]>();
        }
        while (cursor.moveToNext()) {
        	String[] organization = new String[3];
        	organization[0]=cursor.getString(0);// LABEL
        	organization[1]=cursor.getString(1);// COMPANY
        	if (organization[1] == null) {
				organization[1] = "";
			}
        	organization[2]=cursor.getString(2);// TITLE
        	if (organization[2] == null) {
				organization[2] = "";
			}
        	// TYPE is read only when LABEL is null. TYPE_WORK and TYPE_OTHER get fixed text, and
        	// any other type leaves the label null.
        	if(organization[0]==null){
            	int type=cursor.getInt(3);
            	switch(type){
            		case Organization.TYPE_WORK:    organization[0] = "公司";  break;
            		case Organization.TYPE_OTHER:   organization[0] = "其他";  break;
            	}
            }
            result.add(organization);
        }
        cursor.close();
        return result;
    }

    /**
     * 获取IMS[LABEL,IMDATA,PROTOCOL]
     */
    public static ArrayList<String[]> getIMs(Context context,ContentResolver cr, int rawId) {
        // Each element is {label, handle, protocol name}. The label comes from Im.getTypeLabel
        // unless the type is custom. The protocol name comes from Im.getProtocolLabel unless the
        // protocol is custom, in which case the stored CUSTOM_PROTOCOL text is used.
        ArrayList<String[]> result = null;
        Cursor cursor = cr.query(
            Data.CONTENT_URI,
            new String[] { 
            		Im.CUSTOM_PROTOCOL,
            		Im.LABEL,
            		Im.TYPE,
            		Im.DATA,
            		Im.PROTOCOL,}, 
            		Data.RAW_CONTACT_ID + " = ? and " + Data.MIMETYPE + " = ?",
                    new String[] { String.valueOf(rawId), Im.CONTENT_ITEM_TYPE }, 
                    null);
        if (cursor.getCount() > 0) {
            result = new ArrayList<String[]>();
        }
        while (cursor.moveToNext()) {
        	String imLabel =  cursor.getString(cursor.getColumnIndex(Im.LABEL));
            int imType = cursor.getInt(cursor.getColumnIndex(Im.TYPE));
            String imCustomProtocol = cursor.getString(cursor.getColumnIndex(Im.CUSTOM_PROTOCOL));
            String imData = cursor.getString(cursor.getColumnIndex(Im.DATA));
            int imProtocol = cursor.getInt(cursor.getColumnIndex(Im.PROTOCOL));
            if (imType != Im.TYPE_CUSTOM) {
            	imLabel = (String) Im.getTypeLabel(context.getResources(), imType, "");
            }
            // A row marked PROTOCOL_CUSTOM keeps its CUSTOM_PROTOCOL column, the column that
            // setContactIM fills from slot 0.
            if(Im.PROTOCOL_CUSTOM != imProtocol){
            	imCustomProtocol =(String)Im.getProtocolLabel(context.getResources(), imProtocol, "");
            }
            String[] im = new String[] { imLabel, imData, imCustomProtocol};
            result.add(im);
        }
        cursor.close();
        return result;
    }
    
    /**
     * 取联系人备注信息
     * @param cr
     * @param cid
     * @return
     */
    public static String getRemark(ContentResolver cr, int cid){
    	// Returns the note from the first note row, or null when there is none; the parameter is
    	// used as a raw contact id.
    	String result = null;
    	Cursor cursor = cr.query(
                Data.CONTENT_URI,
                new String[] {
                		Note.NOTE}, 
                		Data.RAW_CONTACT_ID + " = ? and " + Data.MIMETYPE + " = ?",
                new String[] { String.valueOf(cid), Note.CONTENT_ITEM_TYPE }, 
                null);
    	if (cursor.moveToNext()) {
    		result=cursor.getString(0);
        }
    	cursor.close();
    	return result;
    }
    
    /**
     * Follows the same pattern as getRemark: returns the NAME of the first nickname row for the
     * raw contact, or null when there is none.
     */
    public static String getNicName(ContentResolver cr, int cid){
    	String result = null;
    	Cursor cursor = cr.query(
                Data.CONTENT_URI,
                new String[] {
                		Nickname.NAME}, 
                		Data.RAW_CONTACT_ID + " = ? and " + Data.MIMETYPE + " = ?",
                new String[] { String.valueOf(cid), Nickname.CONTENT_ITEM_TYPE }, 
                null);
    	if (cursor.moveToNext()) {
    		result=cursor.getString(0);
        }
    	cursor.close();
    	return result;
    }

    /**
     * 获取网址信息
     * @param cr
     * @param rawId
     * @return
     */
    public static ArrayList<String> getWebSites(ContentResolver cr, int rawId) {
        // Returns only the URL of each website row, or null when there are none;
        // getWebSitesWithLabel returns {label, url} pairs instead.
        ArrayList<String> result = null;
        Cursor cursor = cr.query(
        		Data.CONTENT_URI,
                new String[] { Website.DATA }, 
                Data.RAW_CONTACT_ID + " = ? and " + Data.MIMETYPE + " = ?",
                new String[] { String.valueOf(rawId), Website.CONTENT_ITEM_TYPE }, null);
        if (cursor.getCount() > 0) {
            result = new ArrayList<String>();
        }
        while (cursor.moveToNext()) {
            String url = cursor.getString(0);
            result.add(url);
        }
        cursor.close();
        return result;
    }
    
    /**
     * Each element is {label, url}, the layout setContactWebSites reads its URL from slot 1 of.
     * Returns null when the raw contact has no website rows.
     */
    public static ArrayList<String[]> getWebSitesWithLabel(ContentResolver cr,int rawId){
    	ArrayList<String[]> websites = null;
    	Cursor cursor = cr.query(
    			Data.CONTENT_URI,
    			new String[] {
    					Website.LABEL,
    					Website.DATA
    				},
    			Data.RAW_CONTACT_ID + " = ? and " + Data.MIMETYPE + " = ?",
    			new String[] { String.valueOf(rawId), Website.CONTENT_ITEM_TYPE }, 
    			null);
    	if(cursor.getCount()>0){
    		websites = new ArrayList<String[]>();
    	}
    	while(cursor.moveToNext()){
    		String[] website = new String[]{
    				cursor.getString(0),
    				cursor.getString(1)
    			};
    		websites.add(website);
    	}
    	cursor.close();
    	return websites;
    }
    
    /**
     * The selection narrows Event rows to TYPE_BIRTHDAY. The first match's START_DATE text is
     * returned unchanged, in whatever format it was stored, or null when there is none.
     */
    public static String getBirthday(ContentResolver cr, int rawId){
    	String result = null;
    	Cursor cursor = cr.query(
        		Data.CONTENT_URI,
                new String[] { Event.START_DATE /*生日，纪念日，其他日条目用同一个表*/}, 
                Data.RAW_CONTACT_ID +" = "+rawId+" and "+Data.MIMETYPE+"='"+Event.CONTENT_ITEM_TYPE+"' and "+Event.TYPE+" ='"+Event.TYPE_BIRTHDAY+"'", 
                null,null);
    	if(cursor.moveToNext()){
    		result = cursor.getString(0);
    	}
    	cursor.close();
    	return result;
    }
    
    /**
     * Queries the Data URI for the column named by RawContacts.VERSION on the raw contact's rows.
     * Takes the first row's value, or 0 when no data rows exist; readLocalContact stores the
     * result with setVersion.
     */
    public static int getVersion(ContentResolver cr, int cid){
    	int result = 0;
    	Cursor cursor = cr.query(
        		Data.CONTENT_URI,
                new String[] { RawContacts.VERSION}, 
                Data.RAW_CONTACT_ID +" = "+cid, 
                null,null);
    	if(cursor.moveToNext()){
    		result = cursor.getInt(0);
    	}
    	cursor.close();
    	return result;
    }

	/**
	 * 初始化群组信息
	 * 
	 * @param cr
	 * @param groups
	 *            :
	 */
	public static void initGroups(ContentResolver cr,
			Map<Integer, String> groups) {
		// Bulk-inserts one group per map entry, with the key as an explicit _ID, the value as
		// title, deleted 0 and visible 1. A null map does nothing, and rows follow the map's
		// iteration order.
		if (groups == null)
			return;
		ContentValues[] cvs = new ContentValues[groups.size()];
		int i = 0;
		Iterator<Map.Entry<Integer, String>> im = groups.entrySet().iterator();
		while (im.hasNext()) {
			ContentValues cv = new ContentValues();
			Map.Entry<Integer, String> entry = im.next();
			cv.put(Groups._ID, entry.getKey());
			cv.put(Groups.TITLE, entry.getValue());
			cv.put(Groups.DELETED, 0);
			cv.put(Groups.GROUP_VISIBLE, 1);
			cvs[i++] = cv;
		}
		cr.bulkInsert(Groups.CONTENT_URI, cvs);
	}

	/**
	 * 初始化群组信息
	 * 
	 * @param cr
	 * @param groups
	 *            :
	 */
    public static void initGroups(ContentResolver cr, ArrayList<Group> groups){
    	// List version of the same insert: _ID and title come from each Group, and rows are
    	// inserted in list order.
    	if(groups == null)
    		return ;
    	ContentValues[] cvs = new ContentValues[ groups.size() ];
    	int i = 0;
    	for(Group group :groups){
    		ContentValues cv = new ContentValues();
    		cv.put(Groups._ID, group.getId());
    		cv.put(Groups.TITLE, group.getTitle());
    		cv.put(Groups.DELETED, 0);
    		cv.put(Groups.GROUP_VISIBLE, 1);
    		cvs[i++]=cv;
    	}
    	cr.bulkInsert(Groups.CONTENT_URI, cvs);
    }
    
    /**
     * 初始化群组信息
     * 
     * @param cr
     * @param groups
     *            :
     */
    public static void initGroups(ContentResolver cr,
    		LinkedHashMap<Integer, String> groups) {
    	// The compiler chooses this overload over the Map one whenever the argument's static type
    	// is LinkedHashMap, because it is the more specific signature. Rows follow the map's
    	// insertion order.
    	if (groups == null)
    		return;
    	Iterator<Integer> im = groups.keySet().iterator();
    	ContentValues[] cvs = new ContentValues[groups.size()];
    	int i = 0;
    	while (im.hasNext()) {
    		ContentValues cv = new ContentValues();
    		Integer key = im.next();
    		cv.put(Groups._ID, key);
    		cv.put(Groups.TITLE, groups.get(key));
    		cv.put(Groups.DELETED, 0);
    		cv.put(Groups.GROUP_VISIBLE, 1);
    		cvs[i++] = cv;
    	}
    	cr.bulkInsert(Groups.CONTENT_URI, cvs);
    }
    
    /***
     * 设置头像　
     * @param c
     * @param bytes
     * @param personid：raw_contact_id
     */
    public static void setContactPhoto(ContentResolver c, byte[] bytes,long personid) {
    	// Writes raw photo bytes and marks them super primary. If the raw contact already has a
    	// photo row, that row is updated by its _ID instead of adding another row; otherwise a new
    	// row is inserted.
    	ContentValues values = new ContentValues();
    	int photoRow = -1; 
    	String where = Data.RAW_CONTACT_ID + " = " + personid + " AND " +
    			Data.MIMETYPE + "==" + "'" + Photo.CONTENT_ITEM_TYPE + "'"; 
    	Cursor cursor = c.query(Data.CONTENT_URI, 
                null, 
                where, 
                null, 
                null); 
    	// The query passes a null projection, so all Data columns come back and _ID is present;
    	// getColumnIndexOrThrow would throw if it were missing.
    	int idIdx = cursor.getColumnIndexOrThrow(BaseColumns._ID); 
    	if (cursor.moveToFirst()) {
    		photoRow = cursor.getInt(idIdx); 
    	} 
    	cursor.close(); 
    	values.put(Data.RAW_CONTACT_ID, personid); 
    	values.put(Data.IS_SUPER_PRIMARY, 1); 
    	values.put(Photo.PHOTO, bytes); 
    	values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE); 
    	// photoRow stays -1 when no photo row was found, which selects the insert branch.
    	if (photoRow >= 0) { 
    		c.update(Data.CONTENT_URI, values, BaseColumns._ID + " = " + photoRow, null); 
    	} else { 
    		c.insert(Data.CONTENT_URI, values); 
    	}
    }
    
    /**
     * 按指定ID插入一条原始联系人
     * @param cr
     * @param rawId
     * @return 插入后的ID与指定ID一致时返回true
     */
    public static boolean insertContact(ContentResolver cr, int rawId){
    	// Asks the provider to create a raw contact with an id chosen by the caller. Returns true
    	// only when the id in the returned URI equals rawId. In the mismatch case the new row
    	// still exists under the id the provider assigned.
    	boolean ret=false;
    	if(rawId>0){
	    	ContentValues values = new ContentValues();
	    	values.put(RawContacts._ID, rawId);
			Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);
			if(rawContactId == rawId)
				ret=true;
    	}
		return ret;
    }
    
    /**
     * 新建联系人　
     * @param cr
     * @param contact
     */
	public static long creatContact(ContentResolver cr,LocalContact contact) {
		// Creates an empty raw contact, then writes each field through the set helpers, which skip
		// null or empty values. Returns the raw id the provider assigned.
		ContentValues values = new ContentValues();
		Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
		// The id is narrowed to int because every set helper takes an int raw id.
		int rawId = (int)ContentUris.parseId(rawContactUri);
		
		setContactName(cr,contact.getName(),rawId);
		setContactBirthday(cr,rawId,contact.getBirthday());
		setContactRemark(cr,rawId,contact.getNotes());
		setContactNickName(cr,rawId,contact.getNickName());
		// setContactVersion updates the raw contact row just inserted, and only when the version
		// is positive.
		setContactVersion(cr,rawId,contact.getVersion()); 
		// rawId is an int and the photo is a String, so this call resolves to the Base64-decoding
		// overload. That overload inserts a photo row; the byte[] overload, which looks for an
		// existing row, is not used.
		setContactPhoto(cr,rawId,contact.getPhoto());
		setContactGroup(cr, rawId, contact.getGroups());
		setContactPhones(cr, rawId, contact.getPhones()); 
		setContactEmails(cr, rawId, contact.getEmails());
		setContactAddress(cr, rawId, contact.getAddresses()); 
		setContactOrganization(cr, rawId, contact.getOrganizations());
		setContactIM(cr, rawId, contact.getIms());
		setContactWebSites(cr,rawId,contact.getWebsites());
		return rawId;
	}
	
	/**
	 * Inserts a raw contact with no values and returns its new id, leaving all data rows to the
	 * caller.
	 */
	public static long creatContact(ContentResolver cr) {
		ContentValues values = new ContentValues();
		Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
		return ContentUris.parseId(rawContactUri);
	}
    
    /**
     * Writes only the fields that are non-empty in the LocalContact, using the same set helpers as
     * creatContact. Those helpers insert new Data rows, so this method does not remove values
     * already on the raw contact. Returns the raw id unchanged.
     */
    public static long updateContact(ContentResolver cr, LocalContact contact){
    	int rawId = contact.getRawId();
    	String name = contact.getName();
    	ArrayList<Group> groupsList = contact.getGroups();
    	String bday = contact.getBirthday();
    	ArrayList<String[]> phonesList = contact.getPhones();
    	ArrayList<String[]> emailsList = contact.getEmails();
    	ArrayList<String[]> addsList = contact.getAddresses(); 
    	ArrayList<String[]> orgsList = contact.getOrganizations();
    	ArrayList<String[]> imsList = contact.getIms();
    	ArrayList<String[]> websitesList = contact.getWebsites();
    	String remark = contact.getNotes();
    	String nickName = contact.getNickName();
    	int version = contact.getVersion();
    	String photo = contact.getPhoto();
    	if(!TextUtils.isEmpty(name)){
    		setContactName(cr,name,rawId);
    	}
    	if(phonesList!=null&&phonesList.size()>0){
    		setContactPhones(cr, rawId, phonesList); 
    	}
    	
		if (groupsList != null && groupsList.size() > 0) {
			setContactGroup(cr, rawId, groupsList);
		}
    	
		// A version of 0 or less is not written, which matches the guard inside setContactVersion.
		if (version > 0) {
			setContactVersion(cr, rawId, version);
		}
		
    	if(!TextUtils.isEmpty(photo)){
    		setContactPhoto(cr,rawId,photo);
    	}
    	if(!TextUtils.isEmpty(bday)){
    		setContactBirthday(cr,rawId,bday);
    	}
    	if(emailsList!=null&&emailsList.size()>0){
    		setContactEmails(cr, rawId, emailsList);
    	}
    	if(addsList!=null&&addsList.size()>0){
    		setContactAddress(cr, rawId, addsList);
    	}
    	if(orgsList!=null&&orgsList.size()>0){
    		setContactOrganization(cr, rawId, orgsList);
    	}
    	if(imsList!=null&&imsList.size()>0){
    		setContactIM(cr, rawId, imsList);
    	}
    	if(!TextUtils.isEmpty(remark)){
    		setContactRemark(cr,rawId,remark);
    	}
    	if(!TextUtils.isEmpty(nickName)){
    		setContactNickName(cr,rawId,nickName);
    	}
    	if(websitesList!=null&&websitesList.size()>0){
    		setContactWebSites(cr,rawId,websitesList);
    	}
    	return rawId;
    }
    /**
     * 设置联系人是否收藏
     * @param cr
     * @param rawId
     * @param starred：0 未收藏，1 被收藏
     */
	public static void setContactStar(ContentResolver cr, int rawId,
	        int starred) {
		// Updates the STARRED column of one raw contact; ids of 0 or less are ignored. The values
		// also carry the same _ID that the selection matches on.
		if (rawId > 0) {
			ContentValues values = new ContentValues();
			values.put(RawContacts._ID, rawId);
			values.put(RawContacts.STARRED, starred);
			cr.update(RawContacts.CONTENT_URI, values, RawContacts._ID + "=?", new String[]{rawId+""});
		}
	}

    /**
     * 设置联系人姓名
     * @param cr
     * @param name
     * @param rawId
     */
    public static void setContactName(ContentResolver cr,String name,int rawId){
    	// Inserts a structured-name row with the whole name in FAMILY_NAME, and skips empty names.
    	// Each call adds a new row rather than changing an existing name row.
    	if(!TextUtils.isEmpty(name)){
    		ContentValues values = new ContentValues();
    		values.put(Data.RAW_CONTACT_ID, rawId);
    		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
    		values.put(StructuredName.FAMILY_NAME, name);
    		cr.insert(Data.CONTENT_URI, values);
    	}
    }
    
    /**
     * 设置联系人头像
     * @param cr
     * @param rawId
     * @param photo:Base64编码过的String
     */
	public static void setContactPhoto(ContentResolver cr, int rawId,
			String photo) {
		// Decodes Base64 text in the form getPhotoString produces and inserts a new super-primary
		// photo row. Unlike the byte[] overload, it does not look for an existing photo row first.
		if (!TextUtils.isEmpty(photo)) {
			byte[] bytes = Base64.decode(photo, Base64.DEFAULT);
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.IS_SUPER_PRIMARY, 1);
			values.put(Photo.PHOTO, bytes);
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			cr.insert(Data.CONTENT_URI, values);
		}
	}
	
    /**
     * 设置联系人群信息
     * @param cr
     * @param rawId
     * @param groups
     */
    public static void setContactGroup(ContentResolver cr,int rawId,List<Group> groups){
    	// Inserts one membership row per Group in a single bulkInsert. Only getId is used, so each
    	// Group's title plays no part here.
    	if(groups==null||groups.size()<1){
    		return;
    	}
    	ContentValues[] cvs = new ContentValues[groups.size()];
		int i = 0;
		
		for(Group group :groups){
    		ContentValues cv = new ContentValues();
    		cv.put(GroupMembership.RAW_CONTACT_ID, rawId);
    		cv.put(GroupMembership.GROUP_ROW_ID, group.getId());
    		cv.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
    		cvs[i++]=cv;
    	}
		cr.bulkInsert(Data.CONTENT_URI, cvs);
    }
    
    /**
     * 设置联系人生日
     * @param cr
     * @param rawId
     * @param birthday
     */
	public static void setContactBirthday(ContentResolver cr, int rawId,
			String birthday) {
		// Stores the string as the START_DATE of a birthday Event row, without parsing or checking
		// its format.
		if (!TextUtils.isEmpty(birthday)) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
			values.put(Event.START_DATE, birthday);
			cr.insert(Data.CONTENT_URI, values);
		}
	}
	
	/**
	 * 设置联系人的电话号码信息
	 * @param cr
	 * @param rawId
	 * @param phones
	 */
	public static void setContactPhones(ContentResolver cr,int rawId,List<String[]> phones){
		// Reads each array as {label, number}, the layout getPhones returns. TYPE is set to
		// TYPE_CUSTOM so that readers show the stored label text.
		if(phones==null||phones.size()<1){
    		return;
    	}
		for(String[] phone:phones){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, phone[1]);
			values.put(Phone.TYPE, Phone.TYPE_CUSTOM);
			values.put(Phone.LABEL, phone[0]);
			values.put(Data.RAW_CONTACT_ID, rawId);
			cr.insert(Data.CONTENT_URI, values);
		}
	}
	
	/**
	 * 设置联系人的邮箱信息
	 * @param cr
	 * @param rawId
	 * @param emails
	 */
	public static void setContactEmails(ContentResolver cr,int rawId,ArrayList<String[]> emails){
		// Reads {label, address} arrays in the form getEmails returns them. Each element becomes
		// its own TYPE_CUSTOM row carrying that label.
		if(emails==null||emails.size()<1){
    		return;
    	}
		for(String[] email:emails){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			values.put(Email.DATA, email[1]);
			values.put( Email.TYPE, Email.TYPE_CUSTOM);
			values.put( Email.LABEL, email[0]);
			values.put(Data.RAW_CONTACT_ID, rawId);
			cr.insert(Data.CONTENT_URI, values);
		}
	}
	
	/**
	 * 设置联系人的地址信息信息
	 * @param cr
	 * @param rawId
	 * @param addresses
	 */
	public static void setContactAddress(ContentResolver cr,int rawId,ArrayList<String[]> addresses){
		// Each array needs at least eight slots in getAddress order: label, street, PO box,
		// neighborhood, city, region, postcode, country. A shorter array throws
		// ArrayIndexOutOfBoundsException partway through, after the earlier addresses have already
		// been inserted.
		if(addresses==null||addresses.size()<1){
    		return;
    	}
		for(String[] address:addresses){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM);
			values.put(StructuredPostal.LABEL, address[0]);
			values.put(StructuredPostal.STREET, address[1]);
			values.put(StructuredPostal.POBOX, address[2]);
			values.put(StructuredPostal.NEIGHBORHOOD, address[3]);
			values.put(StructuredPostal.CITY, address[4]);
			values.put(StructuredPostal.REGION, address[5]);
			values.put(StructuredPostal.POSTCODE, address[6]);
			values.put(StructuredPostal.COUNTRY, address[7]);
			values.put(Data.RAW_CONTACT_ID, rawId);
			cr.insert(Data.CONTENT_URI, values);
		}
	}
	
	/**
	 * 设置联系人的单位信息
	 * @param cr
	 * @param rawId
	 * @param organizations
	 */
	public static void setContactOrganization(ContentResolver cr,int rawId,ArrayList<String[]> organizations){
		// Each array is {label, company, title}, matching getOrganization, and each row is stored
		// as TYPE_CUSTOM with that label.
		if(organizations==null||organizations.size()<1){
    		return;
    	}
		for(String[] organization:organizations){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			values.put(Organization.TYPE, Organization.TYPE_CUSTOM);
			values.put(Organization.LABEL, organization[0]);
			values.put(Organization.COMPANY, organization[1]);
			values.put(Organization.TITLE, organization[2]);
			values.put(Data.RAW_CONTACT_ID, rawId);
			
			Uri ret = cr.insert(Data.CONTENT_URI, values);
			Log.d("ffff", ret.toString());
		}
	}
	
	/**
     * 设置联系人的IM信息
     * @param cr
     * @param rawId
     * @param ims
     */
	public static void setContactIM(ContentResolver cr,int rawId,ArrayList<String[]> ims) {
		// Slot 0 is stored as CUSTOM_PROTOCOL with PROTOCOL_CUSTOM, and slot 1 as the handle. Here
		// slot 0 is a protocol name, not the label that slot 0 holds in getIMs arrays.
		if (ims == null || ims.size() < 1) {
			return;
		}

		for (String[] im : ims) {
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
			values.put(Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
			values.put(Im.CUSTOM_PROTOCOL, im[0]);
			values.put(Im.DATA, im[1]);
			values.put(Data.RAW_CONTACT_ID, rawId);
			cr.insert(Data.CONTENT_URI, values);
		}
	}
	
	/**
	 * 设置联系人的备注信息
	 * @param cr
	 * @param rawId
	 * @param remark
	 */
	public static void setContactRemark(ContentResolver cr,int rawId,String remark){
		// Adds a note row only when the remark is non-empty; each call adds a row rather than
		// replacing one.
		if(!TextUtils.isEmpty(remark)){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
			values.put(Note.NOTE, remark);
			values.put(Data.RAW_CONTACT_ID, rawId);
			cr.insert(Data.CONTENT_URI, values);
		}
	}
	/**
	 * 设置联系人的昵称信息
	 * @param cr
	 * @param rawId
	 * @param nicName
	 */
	public static void setContactNickName(ContentResolver cr,int rawId,String nicName){
		// Adds a nickname row only when the text is non-empty, in the same way as
		// setContactRemark.
		if(!TextUtils.isEmpty(nicName)){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
			values.put(Nickname.NAME, nicName);
			values.put(Data.RAW_CONTACT_ID, rawId);
			cr.insert(Data.CONTENT_URI, values);
		}
	}
	
	/**
	 * 设置联系人的网址信息
	 * @param cr
	 * @param rawId
	 * @param websites
	 */
	public static void setContactWebSites(ContentResolver cr,int rawId,List<String[]> websites){
		// Only slot 1 of each array is stored, as the URL, so a label in slot 0 from
		// getWebSitesWithLabel is not written.
		if(websites==null||websites.size()<1){
    		return;
    	}
		for(String[] website :websites){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
			values.put(Website.DATA, website[1]);
			values.put(Data.RAW_CONTACT_ID, rawId);
			cr.insert(Data.CONTENT_URI, values);
		}
	}
	
	/**
	 * Inserts an Event-mimetype row for the raw contact that carries only DATA_VERSION; empty
	 * strings are skipped.
	 */
	public static void setContactDataVersion(ContentResolver cr,int rawId,String dataVersion){
		if(!TextUtils.isEmpty(dataVersion)){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			values.put(Data.DATA_VERSION, dataVersion);
			values.put(Data.RAW_CONTACT_ID, rawId);
			cr.insert(Data.CONTENT_URI, values);
		}
	}
	
	/**
	 * Sets RawContacts.VERSION on the raw contact row itself, and only for positive versions.
	 */
	public static void setContactVersion(ContentResolver cr,int rawId,int version){
		if(version>0){
			ContentValues values = new ContentValues();
			values.put(RawContacts.VERSION, version);
			cr.update(RawContacts.CONTENT_URI, values, RawContacts._ID + " = ?", new String[]{rawId+""});
		}
	}
    
	/**
	 * Updates the Data rows selected only by raw contact id, putting the structured-name mimetype
	 * and FAMILY_NAME among the new values.
	 */
	private static void updateContactName(ContentResolver cr,int rawId,String name){
		ContentValues values = new ContentValues();
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.FAMILY_NAME, name);
		cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
	}
	
	private static void updateContactPhoto(ContentResolver cr,int rawId,String photo){
		// Decodes the same Base64 form that getPhotoString produces before writing the bytes to
		// the PHOTO column.
		byte[] bytes = Base64.decode(photo, Base64.DEFAULT);
		ContentValues values = new ContentValues();
		values.put(Data.IS_SUPER_PRIMARY, 1);
		values.put(Photo.PHOTO, bytes);
		values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
	}
	
	private static void updateContactGroup(ContentResolver cr,int rawId,List<Group> groups){
		// Runs one update per Group, each with the same raw contact selection, setting
		// GROUP_ROW_ID to that group's id.
		for(Group group:groups){
			ContentValues values = new ContentValues();
			values.put(GroupMembership.GROUP_ROW_ID, group.getId());
			values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
			cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
		}
	}
	
	private static void updateContactBirthday(ContentResolver cr,int rawId,String birthday){
		ContentValues values = new ContentValues();
		values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
		values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
		values.put(Event.START_DATE, birthday);
		cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
	}
	
	private static void updateContactPhones(ContentResolver cr,int rawId,List<String[]> phones){
		// Phone arrays use the {label, number} layout of setContactPhones.
		for(String[] phone:phones){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, phone[1]);
			values.put(Phone.TYPE, Phone.TYPE_CUSTOM);
			values.put(Phone.LABEL, phone[0]);
			cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
		}
	}
	
	private static void updateContactEmails(ContentResolver cr,int rawId,ArrayList<String[]> emails){
		for(String[] email:emails){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			values.put(Email.DATA, email[1]);
			values.put( Email.TYPE, Email.TYPE_CUSTOM);
			values.put( Email.LABEL, email[0]);
			cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
		}
	}
	
	private static void updateContactAddress(ContentResolver cr,int rawId,ArrayList<String[]> addresses){
		// Address arrays use the eight-slot order of setContactAddress.
		for(String[] address:addresses){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM);
			values.put(StructuredPostal.LABEL, address[0]);
			values.put(StructuredPostal.STREET, address[1]);
			values.put(StructuredPostal.POBOX, address[2]);
			values.put(StructuredPostal.NEIGHBORHOOD, address[3]);
			values.put(StructuredPostal.CITY, address[4]);
			values.put(StructuredPostal.REGION, address[5]);
			values.put(StructuredPostal.POSTCODE, address[6]);
			values.put(StructuredPostal.COUNTRY, address[7]);
			cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
		}
	}
	
	private static void updateContactOrganization(ContentResolver cr,int rawId,ArrayList<String[]> organizations){
		// Organization arrays use the {label, company, title} layout of setContactOrganization.
		for(String[] organization:organizations){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			values.put(Organization.TYPE, Organization.TYPE_CUSTOM);
			values.put(Organization.LABEL, organization[0]);
			values.put(Organization.COMPANY, organization[1]);
			values.put(Organization.TITLE, organization[2]);
			cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
		}
	}
	
	private static void updateContactIM(ContentResolver cr,int rawId,ArrayList<String[]> ims){
		// IM arrays use slot 0 as the custom protocol name and slot 1 as the handle, as in
		// setContactIM.
		for(String[] im:ims){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
			values.put(Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
			values.put(Im.CUSTOM_PROTOCOL, im[0]);
			values.put(Im.DATA, im[1]);
			cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
		}
	}
	
	private static void updateContactRemark(ContentResolver cr,int rawId,String remark){
		ContentValues values = new ContentValues();
		values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
		values.put(Note.NOTE, remark);
		cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
	}
	
	private static void updateContactNickName(ContentResolver cr,int rawId,String nickName){
		ContentValues values = new ContentValues();
		values.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
		values.put(Nickname.NAME, nickName);
		cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
	}
	
	private static void updateContactWebSites(ContentResolver cr,int rawId,List<String[]> websites){
		// Only slot 1 of each website array is written.
		for(String[] website :websites){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
			values.put(Website.DATA, website[1]);
			cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
		}
	}
	
	/**
	 * Writes DATA_VERSION together with the Event mimetype to rows selected by raw contact id. A
	 * null value skips the update, but an empty string is written.
	 */
	public static void updateContactDataVersion(ContentResolver cr,int rawId, String data_version){
		if(data_version!=null){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			values.put(Data.DATA_VERSION, data_version);
			cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
		}
	}
	
	/**
	 * Performs the same update as updateContactDataVersion, except that an empty string is also
	 * skipped. It writes DATA_VERSION, not the RawContacts.VERSION that setContactVersion writes.
	 */
	public static void updateContactVersion(ContentResolver cr,int rawId, String version){
		if(!TextUtils.isEmpty(version)){
			ContentValues values = new ContentValues();
			values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			values.put(Data.DATA_VERSION, version);
			cr.update(Data.CONTENT_URI, values, Data.RAW_CONTACT_ID + " = ?", new String[]{rawId+""});
		}
	}
	
	/**
	 * 返回联系人姓名
	 * @param number 号码
	 * @return name 姓名
	 */
	public static String getNumberName(ContentResolver cr,String number){
		// Looks for a phone row whose NUMBER equals the given string exactly, so the same number
		// stored with other spacing or a prefix does not match. Returns the first row's display
		// name, or null.
		String name = null;
		Cursor cursor = cr.query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME},Phone.NUMBER+" = ?", new String[]{number}, null);
		if(cursor.moveToNext()){
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}
	/**
	 * 返回电话号码对应联系人的rawContactId，不存在时返回-1
	 * @param phone
	 * @return
	 */
	public static int isMyContact(ContentResolver cr,String phone){
		// Uses the same exact-match lookup as getNumberName, but returns the first matching raw
		// contact id, or -1 when nothing matches.
		int rawContactId = -1;
		Cursor cursor = cr.query(Phone.CONTENT_URI, new String[]{Phone.RAW_CONTACT_ID},Phone.NUMBER+" = ?", new String[]{phone}, null);
		if(cursor.moveToNext()){
			rawContactId = cursor.getInt(0);
		}
		cursor.close();
		return rawContactId;
	}
	/**
	 * 检查联系人的rawId是否在联系人列表中存在
	 * @param contact
	 * @param contacts
	 * @return
	 */
	public static boolean isContactExists(LocalContact contact,ArrayList<LocalContact> contacts){
		// Scans the list linearly and compares raw ids only. A null list gives false, but contact
		// itself must not be null.
		boolean ret = false;
		if (contacts != null) {
			for (LocalContact lc : contacts) {
				if (lc.getRawId() == contact.getRawId()) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns the map built by the last readLocalContact call, or null before the first call.
	 */
	public static SparseArray<LocalContact> getContactMap() {
        return contactMap;
    }

    /**
     * Loads every aggregated contact with all of its fields. Each contact costs thirteen queries
     * (getRawContactID plus one per field helper) and one more for each group membership, so the
     * run time grows with both the number of contacts and the data they hold.
     */
    public static List<LocalContact> readLocalContact(Context context) {
        ArrayList<LocalContact> contactList = new ArrayList<LocalContact>();
        // A new map is assigned before any query, so getContactMap never returns entries left over
        // from an earlier call.
        contactMap = new SparseArray<LocalContact>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null, null);
        ArrayList<Integer> rawIdList;
        if (cursor.getCount() > 0) {
            rawIdList = new ArrayList<Integer>();
            while (cursor.moveToNext()) {
                LocalContact contact = new LocalContact();
                int idFieldColumnIndex = cursor.getColumnIndex(Contacts._ID);
                int contactId = cursor.getInt(idFieldColumnIndex);
                // Only the first raw contact of each aggregate is loaded; other raw contacts
                // joined into the same contact are not read.
                int rawId = getRawContactID(cr, contactId);
                // rawIdList keeps the same raw id from being loaded twice. For a repeated id, the
                // LocalContact is still added below with only default fields, and the map entry
                // for that id is replaced by it.
                if (!rawIdList.contains(rawId)) {
                    rawIdList.add(rawId);
                    contact.setRawId(rawId);
                  int nameFieldColumnIndex =cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                  // The name comes from the aggregate's display name, not from getName, so
                  // contacts without phone numbers still get a name.
                  contact.setName(cursor.getString(nameFieldColumnIndex));
                    
                    ArrayList<String[]> phones = getPhones(context, rawId);
                    contact.setPhones(phones);
                    ArrayList<Group> groups =  getGroupInfo(cr, rawId);
                	contact.setGroups(groups);
                	ArrayList<String[]> emails = getEmails(cr, rawId);
                	contact.setEmails(emails);
                	ArrayList<String[]> addresses = getAddress(cr, rawId);
                	contact.setAddresses(addresses);
                	ArrayList<String[]> organizations = getOrganization(cr, rawId);
                	contact.setOrganizations(organizations);
                	ArrayList<String[]> ims = getIMs(context,cr, rawId);
                	contact.setIms(ims);
                	String remark = getRemark(cr,rawId);
                	contact.setNotes(remark);
                	String nickName = getNicName(cr, rawId);
                	contact.setNickName(nickName);
                	ArrayList<String[]> websites = getWebSitesWithLabel(cr, rawId);
                	contact.setWebsites(websites);
                	String birthday =getBirthday(cr,rawId);
                	contact.setBirthday(birthday);
                	int version = getVersion(cr, rawId);
                	contact.setVersion(version);
                	// The photo is stored as Base64 text, the same form that
                	// setContactPhoto(ContentResolver, int, String) accepts.
                	contact.setPhoto(getPhotoString(cr, rawId));
                }
                contactList.add(contact);
                contactMap.put(rawId, contact);
            }
        }
        cursor.close();
        return contactList;
    }

    /**
     * Counts aggregated contacts by fetching every row with all columns, and returns 0 when the
     * query returns null.
     */
    public static int getContactCount(ContentResolver cr) {
        int contactCount = 0;
        Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            contactCount = cursor.getCount();
            cursor.close();
        }
        return contactCount;
    }

    /**
     * 返回本地联系人姓名和号码，按姓名排序
     * 
     * @param cr
     * @return
     */
    public static ArrayList<LocalContact> readLocalContact2ListAll(ContentResolver cr) {
        // Returns one LocalContact per phone row, sorted by display name with the LOCALIZED
        // collator. A contact with two numbers appears twice and a contact without numbers not at
        // all. Returns null when there are no phone rows.
        ArrayList<LocalContact> contacts = null;
        // 读取通讯录的姓名和号码
        Cursor cursor = cr.query(
        		Phone.CONTENT_URI,
                new String[] { Phone.CONTACT_ID,
                		Phone.RAW_CONTACT_ID,
                		Phone.DISPLAY_NAME, 
                        Phone.PHOTO_ID,
                        Phone.NUMBER,}, 
                        null, null,
                         "display_name" + " COLLATE LOCALIZED ASC");
        if (cursor.getCount() > 0) {
            contacts = new ArrayList<LocalContact>();
        }
        while (cursor.moveToNext()) {
            LocalContact contact = new LocalContact();
            int rawId = cursor.getInt(1);//raw_contact_id
            contact.setRawId(rawId);
            contact.setName(cursor.getString(2));
            // The number passes through StringUtil.filtrateNumber before it is stored.
            contact.setPhone(StringUtil.filtrateNumber(cursor.getString(4)));
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }

    /**
     * Reads the NUMBER column of the first row flagged is_super_primary in the contact's data
     * directory. The clause mimetype=mimetype compares the column with itself, so only the
     * super-primary flag narrows the rows. Returns null when nothing matches.
     */
    public static String querySuperPrimaryPhone(ContentResolver cr,
            long contactId) {
        String phone = null;
        Cursor c = null;
        try {
            Uri dataUri = Uri.withAppendedPath(ContentUris.withAppendedId(
                    Contacts.CONTENT_URI, contactId), Contacts.Data.CONTENT_DIRECTORY);
            c = cr.query(dataUri, new String[] { Phone.NUMBER },
                    "mimetype=mimetype AND is_super_primary=1", null,
                    null);
            if (c != null && c.moveToFirst()) {
                phone = c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return phone;
    }
    
    /**
     * Runs the same query over the contact's data directory, but matches rows whose data2 column
     * equals 2 instead of the super-primary flag. Returns the first such NUMBER, or null.
     */
    public static String queryMyPrimaryPhone(ContentResolver cr,
    		long contactId) {
    	String phone = null;
    	Cursor c = null;
    	try {
    		Uri dataUri = Uri.withAppendedPath(ContentUris.withAppendedId(
    				Contacts.CONTENT_URI, contactId), Contacts.Data.CONTENT_DIRECTORY);
    		c = cr.query(dataUri, new String[] { Phone.NUMBER },
    				"mimetype=mimetype AND data2=2", null,
    				null);
    		if (c != null && c.moveToFirst()) {
    			phone = c.getString(0);
    		}
    	} finally {
    		if (c != null) {
    			c.close();
    		}
    	}
    	return phone;
    }

    /**
     * Builds one LocalContact per distinct raw id found among phone rows, so ids without phone
     * numbers are dropped. Returns null for null or empty input.
     */
    private static ArrayList<LocalContact> getWantedContacts(ContentResolver cr,
            ArrayList<Integer> cids) {
        if (cids == null||cids.size()==0)
            return null;
        ArrayList<LocalContact> contacts = null;
        ArrayList<Integer> addedRawIds = null;
        StringBuilder sb = new StringBuilder();
        // Builds the selection as a literal IN list. For example, ids [1, 8] give raw_contact_id
        // in (1,8) once the trailing comma is removed.
        sb.append(Phone.RAW_CONTACT_ID).append(" in (");
        for (int i : cids) {
            sb.append(i).append(",");
        }
        // cids is non-empty at this point, so there is always a trailing comma to remove.
        sb.deleteCharAt(sb.lastIndexOf(","));
        sb.append(")");
        Cursor cursor = cr.query(
        		Phone.CONTENT_URI,
                new String[] { 
        				Phone.RAW_CONTACT_ID,
        				Phone.DISPLAY_NAME,
        				Phone.NUMBER, 
        				Phone.PHOTO_ID ,
        				Phone.CONTACT_ID},
                sb.toString(), 
                null,null
                );
        if (cursor.getCount() > 0) {
            contacts = new ArrayList<LocalContact>();
            addedRawIds = new ArrayList<Integer>();
        }
        while (cursor.moveToNext()) {
        	int cid = cursor.getInt(0);
            // A raw contact with several phone rows appears several times in the cursor, and only
            // its first row is used.
            if(addedRawIds.contains(cid))
                continue;
            LocalContact contact = new LocalContact();
            contact.setRawId(cid);
            contact.setName(cursor.getString(1));
            
            // Column 4 is the aggregate contact id. A number found by queryMyPrimaryPhone is
            // preferred; otherwise the number from this first row is kept.
            String myPrimaryPhone = queryMyPrimaryPhone(cr, cursor.getInt(4));
            
            if(myPrimaryPhone != null){
            	contact.setPhone(myPrimaryPhone);
            } else {
            	 contact.setPhone(cursor.getString(2));
            }
            // A non-null PHOTO_ID is recorded only as the value 0L, and contacts without a photo
            // keep LocalContact's default.
            if (cursor.getString(3) != null) {
                contact.setPhotoId(0L);
            }
            contacts.add(contact);
            addedRawIds.add(cid);
        }
        cursor.close();
        return contacts;
    }

    /**
     * 删除所有联系人
     * 
     * @param cr
     * @return
     */
    public static void deleteAllLocalContacts(ContentResolver cr) {
        // The caller_is_syncadapter parameter makes the contacts provider remove rows outright
        // instead of only flagging them deleted. Data rows go first, then the raw contacts.
        // Neither call has a selection, so every contact the provider holds is removed.
        cr.delete(Data.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true").build(),
                null, null);
        cr.delete(RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true").build(),
                null, null);
    }

    /**
     * Deletes one raw contact with the sync-adapter flag and returns the provider's count of
     * deleted rows, which is 0 when the id does not exist.
     */
    public static int deleteLocalContact(ContentResolver cr,int rawId) {
        return cr.delete(
                RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true")
                .build(), "_id=" + rawId, null);
    }

    /**
     * 删除指定本地联系人
     * 
     * @param cr
     * @param selectedContact
     */
    public static boolean deleteLocalContacts(ContentResolver cr,
            ArrayList<LocalContact> selectedContact) {
        // Returns true for any non-null list, even if some deletions matched nothing, because the
        // counts from deleteLocalContact are not checked.
        if (selectedContact != null) {
            for (LocalContact con : selectedContact) {
                deleteLocalContact(cr, con.getRawId());
            }
            return true;
        }
        return false;
    }

    /**
     * 检查设置中此组是否有效
     * 
     * @param cr
     * @param gId
     * @return
     */
    public static boolean testGroup(ContentResolver cr, int gId) {
        // Runs the same visibility check as isGroupIdExists, but without the positive-id guard;
        // the id is concatenated into the selection.
        boolean ret = false;
        Cursor cursor = cr.query(Groups.CONTENT_URI,
                new String[] { Groups._ID }, Groups.DELETED + " = 0 and "
                        + Groups.GROUP_VISIBLE + " = 1 and" + " _id=" + gId,
                null, null);
        ret = cursor.moveToNext();
        cursor.close();
        return ret;
    }
    
    /**
     * 功能，把群组信息写入数据库中
     * @param cr
     * @param group
     */
    public static void insertGroup(ContentResolver cr, Group group){
		// Inserts a group using the Group's id as an explicit _ID, marked undeleted and visible.
		ContentValues cv = new ContentValues();
		cv.put(Groups._ID, group.getId());
		cv.put(Groups.TITLE, group.getTitle());
		cv.put(Groups.DELETED, 0);
		cv.put(Groups.GROUP_VISIBLE, 1);
		cr.insert(Groups.CONTENT_URI, cv);
    }

    /**
     * 创建本地分组并返回ID，组已存在时返回负的组ID
     * 
     * @param cr
     * @param groupTitle
     * @return
     */
    public static long createGroup(ContentResolver cr, String groupTitle) {
        // Returns the new group id when no visible undeleted group has the title, and the negated
        // existing id otherwise; for example, an existing group 12 gives -12. groupTitle must not
        // be null, because the null from isGroupExists is unboxed into the long return value.
        Long gid = isGroupExists(cr, groupTitle);
        if (gid != null) {

            if (gid == 0) {
                ContentValues values = new ContentValues();
                values.put(Groups.TITLE, groupTitle);
                values.put(Groups.DELETED, 0);
                values.put(Groups.GROUP_VISIBLE, 1);
                Uri uri = cr.insert(Groups.CONTENT_URI,
                        values);
                gid = ContentUris.parseId(uri);
            } else {
                gid = -gid;
            }
        }
        return gid;
    }
 
    /**
     * Inserts a visible group without checking the title, so two groups may share one title;
     * returns the new id.
     */
    public static long createGroupDirect(ContentResolver cr, String groupTitle){
    	ContentValues values = new ContentValues();
        values.put(Groups.TITLE, groupTitle);
        values.put(Groups.DELETED, 0);
        values.put(Groups.GROUP_VISIBLE, 1);
        Uri uri = cr.insert(Groups.CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }

    /**
     * gid must be a decimal string, since Long.parseLong throws NumberFormatException otherwise.
     * Besides the new title, the group is also reset to undeleted and visible.
     */
    public static void updateGroup(ContentResolver cr, String gid,
            String newGroupName) {
        Uri uri = ContentUris.withAppendedId(Groups.CONTENT_URI,
                Long.parseLong(gid));
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, newGroupName);
        values.put(Groups.DELETED, 0);
        values.put(Groups.GROUP_VISIBLE, 1);
        cr.update(uri, values, null, null);
    }

    /**
     * The sync-adapter query parameter is appended to the group URI as text, and gid is
     * concatenated into the selection, so it must be numeric.
     */
    public static void deleteGroup(ContentResolver cr, String gid) {
        Uri uri = Uri.parse(Groups.CONTENT_URI
                + "?caller_is_syncadapter=true");
        cr.delete(uri, "_id=" + gid, null);
    }

    // 按组名删除分组
    public static void deleteGroupByTitle(
 ContentResolver cr, String groupTitle) {
        // 组名为空时不会匹配任何分组
        if (groupTitle == null) {
            return;
        }
        cr.delete(Groups.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true").build(),
                "title" + "=?", new String[] { groupTitle });
    }

    // 删除所有分组
    public static void deleteAllGroups(ContentResolver cr) {
        // Removes every group row through the sync-adapter URI, with no selection.
        cr.delete(Groups.CONTENT_URI.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true").build(),
                null, null);
    }

	/**
	 * 返回ArrayList<Group>
	 * 
	 * @return
	 */
	public static ArrayList<Group> getGroupList() {
		// Returns the groups stored by the most recent parserContacts call, or null if none has
		// run.
		return groupList;
	}

	/**
	 * 按格式返回ContenetValues数组
	 * 
	 * @return
	 */
	public static ContentValues[] getGroupCvList() {
		// Copies the static list into an array of the same size; groupCvList must be set before
		// this is called.
		ContentValues[] cvs = new ContentValues[groupCvList.size()];
		return groupCvList.toArray(cvs);
	}

	/**
	 * 按分段格式返回ContentValues数组
	 * 
	 * @return :每段一个ContentValues数组
	 */
	public static ArrayList<ContentValues[]> getSegmentDataCvList() {
		// Trims each inner list's capacity, then copies it into an array of exactly its size. The
		// order of segments is kept, with one array per segment.
		ArrayList<ContentValues[]> sdList = new ArrayList<ContentValues[]>();
		for (ArrayList<ContentValues> list : segmentDataCvList) {
			list.trimToSize();
			ContentValues[] cvs = new ContentValues[list.size()];
			list.toArray(cvs);
			sdList.add(cvs);
		}
		return sdList;
	}

	/**
	 * 提供解析联系人的入口方法
	 * 
	 * @param xml
	 *            :字符串
	 * @return 联系人列表
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static ArrayList<LocalContact> parserContacts(String xml)
			throws ParserConfigurationException, SAXException, IOException {
		// A null XML string returns null without creating a parser; malformed XML comes out as a
		// SAXException from parse.
		if (xml == null) {
			return null;
		}
		// 得到解析工厂
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// 禁止解析外部实体，解析器不支持时忽略
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		// 解析器
		SAXParser parser = spf.newSAXParser();
		// 创建handler
		XmlContactHandler handler = new XmlContactHandler();
		// 创建输入源
		InputSource in = new InputSource(new StringReader(xml));
		// 执行解析
		parser.parse(in, handler);
		// 得到解析结果
		groupList = handler.getGroupList();
		// groupList has been replaced by the handler's groups before the contacts are returned, so
		// getGroupList reflects this parse.
		return handler.getContactList();
	}

	/**
	 * This is an instance method, unlike the rest of the class. It concatenates every number that
	 * shares the lookup key, each followed by a space; for example, two numbers give "123 456 ".
	 * Returns an empty string when nothing matches.
	 */
	public String getAllPhoneNumbers(ContentResolver cr, String lookUp_Key) {  
	        String allPhoneNo = "";  
	        Uri phoneUri = Phone.CONTENT_URI;  
	        String[] projection = new String[] { Phone.NUMBER };  
	        String selection = Phone.LOOKUP_KEY + "=?";  
	        String[] selectionArgs = new String[] { lookUp_Key };  
	        Cursor cur = cr.query(phoneUri, projection, selection, selectionArgs, null);  
	        while (cur.moveToNext()) {  
	            allPhoneNo = allPhoneNo + cur.getString(0) + " ";  
	        }   
	       return allPhoneNo;  
	} 
}
