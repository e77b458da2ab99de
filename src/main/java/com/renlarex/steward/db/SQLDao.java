/*
 * Holds string constants naming the mine_community table with its id, name and user id columns,
 * and the mine_message table.
 */
package com.renlarex.steward.db;

public class SQLDao {
	
	public static final String MINECOMMUNITYTABLE = "mine_community";
	public static final String COMMUNITYID = "communityid";
	public static final String COMMUNITYNAME = "communityname";
	public static final String COMMUNITYUSERID = "userid";
	
	/**获取推送消息	Begin*/
	public static final String MESSAGETABLE = "mine_message";
	/**获取推送消息	End*/
}
