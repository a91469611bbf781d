/*
 * Reads and writes MessageInfo objects on the notifictionInfo table, the same table
 * NotifictionInfoDAO uses, with the same ten columns. A row saved through either DAO can be read
 * back through the other.
 */
package com.dorvonor.iss_push.context.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvonor.iss_push.entity.MessageInfo;
import com.dorvonor.issac_dao.dao.DAO;

import java.util.ArrayList;

/**
 * 与通知共用notifictionInfo表进行显示和记录
 */

public class MessageInfoDAO extends DAO<MessageInfo> {
    /**
     * Must stay equal to NotifictionInfoDAO.TABLE_NAME, because DatabaseHelperUtil creates a table
     * only under that name.
     */
    public static final String TABLE_NAME = "notifictionInfo";
    public MessageInfoDAO(Context context){
        super(TABLE_NAME,new DatabaseHelperUtil().getDatabaseHelper(context));
    }
    @Override
    public ArrayList<MessageInfo> cursor2DTOList(Cursor cursor) {
        ArrayList<MessageInfo> infoList = new ArrayList<MessageInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MessageInfo info = new MessageInfo();
                info._id = cursor.getInt(cursor.getColumnIndex("_id"));
                info.title = cursor.getString(cursor.getColumnIndex("title"));
                info.notifiction = cursor.getString(cursor.getColumnIndex("notifiction"));
                info.tasktime = cursor.getString(cursor.getColumnIndex("tasktime"));
                info.receiveDate = cursor.getString(cursor.getColumnIndex("receiveDate"));
                info.clickDate = cursor.getString(cursor.getColumnIndex("clickDate"));
                info.name = cursor.getString(cursor.getColumnIndex("name"));
                info.type = cursor.getInt(cursor.getColumnIndex("type"));
                info.taskid = cursor.getString(cursor.getColumnIndex("taskid"));
                info.isclick = cursor.getInt(cursor.getColumnIndex("isclick"));
                infoList.add(info);
            }
        }
        return infoList;
    }

    @Override
    public ContentValues DTO2ContentValues(MessageInfo info) {
        ContentValues values = new ContentValues();
        if (info != null) {
            if(info._id>0){//_id=0时不写入到数据库表中
                values.put("_id", info._id);
            }
            values.put("title", info.title);
            values.put("notifiction", info.notifiction);
            values.put("tasktime", info.tasktime);
            values.put("receiveDate", info.receiveDate);
            values.put("clickDate", info.clickDate);
            values.put("name", info.name);
            values.put("type", info.type);
            values.put("taskid", info.taskid);
            values.put("isclick", info.isclick);
        }
        return values;
    }

}
