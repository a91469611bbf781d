/*
 * Stores NotifictionInfo records in the notifictionInfo table, converting rows to objects by
 * column name and objects to ContentValues for the DAO base class. Besides these two conversions,
 * it marks a notification as clicked by id. MessageInfoDAO maps the same table and columns.
 */
package com.dorvonor.iss_push.context.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.dorvonor.iss_push.entity.NotifictionInfo;
import com.dorvonor.iss_push.util.DateUtil;
import com.dorvonor.issac_dao.dao.DAO;

import java.util.ArrayList;
import java.util.Date;

/**
 * 使用notifictionInfo表进行显示和记录
 */

public class NotifictionInfoDAO extends DAO<NotifictionInfo> {
    public static final String TABLE_NAME = "notifictionInfo";
    public NotifictionInfoDAO(Context context){
        super(TABLE_NAME,new DatabaseHelperUtil().getDatabaseHelper(context));
    }
    @Override
    public ArrayList<NotifictionInfo> cursor2DTOList(Cursor cursor) {
        ArrayList<NotifictionInfo> infoList = new ArrayList<NotifictionInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                NotifictionInfo info = new NotifictionInfo();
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
    public ContentValues DTO2ContentValues(NotifictionInfo info) {
        ContentValues values = new ContentValues();
        // Null input gives empty values. _id is written only when it is above 0, so the default 0
        // lets AUTOINCREMENT pick the id on insert.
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



    /**
     * Sets clickDate to the current time, formatted by DateUtil.getSimpleDateFormat(), and sets
     * isclick to 1 on the row whose _id equals id, which is passed as a bound argument. Returns
     * whatever the base class update returns. An id that matches no row changes nothing.
     */
    public int updateNotificationClickDateById(String id){
        ContentValues value = new ContentValues();
        value.put("clickDate",DateUtil.getSimpleDateFormat().format(new Date()));
        value.put("isclick",1);
        return update(value,BaseColumns._ID+"=?",new String[]{id});
    }


}
