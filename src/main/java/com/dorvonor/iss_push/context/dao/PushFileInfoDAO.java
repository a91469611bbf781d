/*
 * Converts PushFileInfo records, made up of a file name, full path, task id and click flag, to and
 * from rows of the PushFileInfo table declared in DatabaseHelperUtil.
 */
package com.dorvonor.iss_push.context.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvonor.iss_push.entity.PushFileInfo;
import com.dorvonor.issac_dao.dao.DAO;

import java.util.ArrayList;

/**
 * push通道的文件下载对象的记录表数据库操作对象
 */

public class PushFileInfoDAO extends DAO<PushFileInfo> {
    public static final String TABLE_NAME = "PushFileInfo";
    public PushFileInfoDAO(Context context){
        super(TABLE_NAME,new DatabaseHelperUtil().getDatabaseHelper(context));
    }
    @Override
    public ArrayList<PushFileInfo> cursor2DTOList(Cursor cursor) {
        ArrayList<PushFileInfo> infoList = new ArrayList<PushFileInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PushFileInfo info = new PushFileInfo();
                info._id = cursor.getInt(cursor.getColumnIndex("_id"));
                info.fileAllPath = cursor.getString(cursor.getColumnIndex("fileAllPath"));
                info.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                info.taskid = cursor.getString(cursor.getColumnIndex("taskid"));
                info.isclick = cursor.getInt(cursor.getColumnIndex("isclick"));
                infoList.add(info);
            }
        }
        return infoList;
    }

    @Override
    public ContentValues DTO2ContentValues(PushFileInfo info) {
        ContentValues values = new ContentValues();
        // Null input gives empty values. _id is added only when positive and is otherwise left to
        // AUTOINCREMENT. fileName and fileAllPath must be non-null to satisfy the schema.
        if (info != null) {
            if(info._id>0){//_id=0时不写入到数据库表中
                values.put("_id", info._id);
            }
            values.put("fileAllPath", info.fileAllPath);
            values.put("fileName", info.fileName);
            values.put("taskid", info.taskid);
            values.put("isclick", info.isclick);
        }
        return values;
    }
}
