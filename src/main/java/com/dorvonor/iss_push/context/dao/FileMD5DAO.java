/*
 * Converts FileMD5 records, which pair an md5_32 string with a fileAllPath, to and from rows of
 * the fileMD5 table declared in DatabaseHelperUtil.
 */
package com.dorvonor.iss_push.context.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvonor.iss_push.entity.FileMD5;
import com.dorvonor.issac_dao.dao.DAO;

import java.util.ArrayList;

public class FileMD5DAO extends DAO<FileMD5> {
    public static final String TABLE_NAME = "fileMD5";
    public FileMD5DAO(Context context){
        super(TABLE_NAME,new DatabaseHelperUtil().getDatabaseHelper(context));
    }
    @Override
    public ArrayList<FileMD5> cursor2DTOList(Cursor cursor) {
        ArrayList<FileMD5> fileMD5List = new ArrayList<FileMD5>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FileMD5 fileMD5 = new FileMD5();
                fileMD5._id = cursor.getInt(cursor.getColumnIndex("_id"));
                fileMD5.md5_32 = cursor.getString(cursor.getColumnIndex("md5_32"));
                fileMD5.fileAllPath = cursor.getString(cursor.getColumnIndex("fileAllPath"));
                fileMD5List.add(fileMD5);
            }
        }
        return fileMD5List;
    }

    @Override
    public ContentValues DTO2ContentValues(FileMD5 fileMD5) {
        ContentValues values = new ContentValues();
        // Null input gives empty values. An _id of 0 or less is omitted so AUTOINCREMENT assigns
        // one. md5_32 and fileAllPath are NOT NULL in the schema.
        if (fileMD5 != null) {
            if(fileMD5._id>0){//_id=0时不写入到数据库表中
                values.put("_id", fileMD5._id);
            }
            values.put("md5_32", fileMD5.md5_32);
            values.put("fileAllPath", fileMD5.fileAllPath);
        }
        return values;
    }
}
