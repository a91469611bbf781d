/*
 * Maps DataInfo objects to and from rows of the DataInfo table, whose schema is declared in
 * DatabaseHelperUtil. The DAO base class runs the queries through these two conversions.
 */
package com.dorvonor.iss_push.context.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvonor.iss_push.entity.DataInfo;
import com.dorvonor.issac_dao.dao.DAO;

import java.util.ArrayList;

public class DataInfoDAO extends DAO<DataInfo> {
    public static final String TABLE_NAME = "DataInfo";
    public DataInfoDAO(Context context ){
        // Each instance builds its own DatabaseHelper over sp_push.db.
        super(TABLE_NAME,new DatabaseHelperUtil().getDatabaseHelper(context));
    }

    @Override
    public ArrayList<DataInfo> cursor2DTOList(Cursor cursor) {
        ArrayList<DataInfo> infoList = new ArrayList<DataInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DataInfo info = new DataInfo();
                info._id = cursor.getInt(cursor.getColumnIndex("_id"));
                info.key = cursor.getString(cursor.getColumnIndex("key"));
                info.value = cursor.getString(cursor.getColumnIndex("value"));
                info.taskid = cursor.getString(cursor.getColumnIndex("taskid"));
                info.isclick = cursor.getInt(cursor.getColumnIndex("isclick"));
                info.tasktime = cursor.getString(cursor.getColumnIndex("tasktime"));
                infoList.add(info);
            }
        }
        return infoList;
    }

    @Override
    public ContentValues DTO2ContentValues(DataInfo info) {
        ContentValues values = new ContentValues();
        // A null info yields empty values. Any _id of 0 or below, for example -1, is left out, so
        // AUTOINCREMENT assigns one on insert. key and value are NOT NULL in the schema.
        if (info != null) {
            if(info._id>0){//_id=0时不写入到数据库表中
                values.put("_id", info._id);
            }
            values.put("key", info.key);
            values.put("value", info.value);
            values.put("taskid", info.taskid);
            values.put("isclick", info.isclick);
            values.put("tasktime", info.tasktime);
        }
        return values;
    }
}
