/*
 * Declares the schema of the push database sp_push.db as a map from table name to CREATE TABLE
 * statement, and hands that map with the file name to a DatabaseHelper. Every DAO in this package
 * calls getDatabaseHelper from its constructor, so each DAO instance gets its own helper over the
 * same file. Table names come from the DAOs' TABLE_NAME constants, which keeps each DAO's name and
 * its CREATE statement in step.
 */
package com.dorvonor.iss_push.context.dao;

import android.content.Context;

import com.dorvonor.issac_dao.dao.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHelperUtil {
    private static String databaseName = "sp_push.db";

    /**
     * Builds a fresh map on each call with four entries: DataInfo, fileMD5, notifictionInfo and
     * PushFileInfo. MessageInfoDAO has no entry of its own, but its TABLE_NAME is the same string
     * as NotifictionInfoDAO's, so the notifictionInfo statement covers it too.
     */
    private static Map<String, String> initCreateTableNameSqls(){
        Map<String,String> map = new HashMap<String,String>();
        //推送数据
        StringBuffer createTableSql_DataInfo = new StringBuffer("CREATE TABLE ");
        createTableSql_DataInfo.append(DataInfoDAO.TABLE_NAME);
        createTableSql_DataInfo.append(" (");
        // The appended pieces render as, for example, "CREATE TABLE DataInfo ( _id INTEGER PRIMARY
        // KEY AUTOINCREMENT , key VARCHAR(50) NOT NULL ,...".
        createTableSql_DataInfo.append(" _id INTEGER PRIMARY KEY AUTOINCREMENT ,");
        // Inserting a row with a null key or value fails. SQLite does not enforce the VARCHAR
        // lengths.
        createTableSql_DataInfo.append(" key VARCHAR(50) NOT NULL ,");
        createTableSql_DataInfo.append(" value VARCHAR(200) NOT NULL,");
        createTableSql_DataInfo.append(" taskid VARCHAR(30)  ,");
        createTableSql_DataInfo.append(" tasktime VARCHAR(30)  ,");
        // The last column has no trailing comma, so the closing " );" stays valid SQL.
        createTableSql_DataInfo.append(" isclick INTEGER ");
        createTableSql_DataInfo.append(" );");
        map.put(DataInfoDAO.TABLE_NAME, createTableSql_DataInfo.toString());

        //md5文件下载记录
        StringBuffer createTableSql_FileMD5 = new StringBuffer("CREATE TABLE ");
        createTableSql_FileMD5.append(FileMD5DAO.TABLE_NAME);
        createTableSql_FileMD5.append(" (");
        createTableSql_FileMD5.append(" _id INTEGER PRIMARY KEY AUTOINCREMENT ,");
        createTableSql_FileMD5.append(" md5_32 VARCHAR(50)  NOT NULL ,");
        createTableSql_FileMD5.append(" fileAllPath VARCHAR(200)  NOT NULL");
        createTableSql_FileMD5.append(" );");
        map.put(FileMD5DAO.TABLE_NAME, createTableSql_FileMD5.toString());
        //push通道的通知信息
        StringBuffer createTableSql_NotifictionInfo = new StringBuffer("CREATE TABLE ");
        createTableSql_NotifictionInfo.append(NotifictionInfoDAO.TABLE_NAME);
        createTableSql_NotifictionInfo.append(" (");
        createTableSql_NotifictionInfo.append(" _id INTEGER PRIMARY KEY AUTOINCREMENT ,");
        createTableSql_NotifictionInfo.append(" title VARCHAR(50) ,");
        createTableSql_NotifictionInfo.append(" notifiction VARCHAR(1000)  ,");
        createTableSql_NotifictionInfo.append(" tasktime VARCHAR(30) ,");
        createTableSql_NotifictionInfo.append(" receiveDate VARCHAR(30)  ,");
        createTableSql_NotifictionInfo.append(" clickDate VARCHAR(30)  ,");
        createTableSql_NotifictionInfo.append(" type INTEGER ,");
        createTableSql_NotifictionInfo.append(" name VARCHAR(100)  ,");
        createTableSql_NotifictionInfo.append(" taskid VARCHAR(30)  ,");
        createTableSql_NotifictionInfo.append(" isclick INTEGER ");
        createTableSql_NotifictionInfo.append(" );");
        map.put(NotifictionInfoDAO.TABLE_NAME, createTableSql_NotifictionInfo.toString());
        //push通道的文件下载对象信息表
        StringBuffer createTableSql_PushFileInfo = new StringBuffer("CREATE TABLE ");
        createTableSql_PushFileInfo.append(PushFileInfoDAO.TABLE_NAME);
        createTableSql_PushFileInfo.append(" (");
        createTableSql_PushFileInfo.append(" _id INTEGER PRIMARY KEY AUTOINCREMENT ,");
        // fileName and fileAllPath are required; taskid, tasktime and isclick may be null.
        createTableSql_PushFileInfo.append(" fileName VARCHAR(100) NOT NULL ,");
        createTableSql_PushFileInfo.append(" fileAllPath VARCHAR(300) NOT NULL,");
        createTableSql_PushFileInfo.append(" taskid VARCHAR(30)  ,");
        createTableSql_PushFileInfo.append(" tasktime VARCHAR(30)  ,");
        createTableSql_PushFileInfo.append(" isclick INTEGER ");
        createTableSql_PushFileInfo.append(" );");
        map.put(PushFileInfoDAO.TABLE_NAME, createTableSql_PushFileInfo.toString());
        return map;
    }
    /**
     * Creates a new helper and schema map on every call; nothing is cached.
     */
    public DatabaseHelper getDatabaseHelper(Context context ){
        DatabaseHelper databaseHelper = new DatabaseHelper(context,databaseName,initCreateTableNameSqls());
        return databaseHelper;
    }
}
