package com.dorvonor.numberportable.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**   
 * 类名称：MsgUtilDate 日期转换工具
 */
public class MsgUtilDate {
    
    /**
     * These formatters are shared statics that use the default locale and time zone in effect when
     * the class loads.
     */
    private static SimpleDateFormat sdfToday = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat sdfThisYear = new SimpleDateFormat("MM-dd");
    private static SimpleDateFormat sdfOtherYear = new SimpleDateFormat(
            "yyyy-MM-dd");
    private static SimpleDateFormat sdfPreciseDate = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    
    /**
     * @param msgTime
     *            短信的时间
     * @see 当天-时分/其他年月日/今年-月日
     */
    public static String getDate(Long msgTime){
        // Both calendars use the default time zone, so "today" means the same local calendar date,
        // not the last 24 hours.
        Calendar nowTime = Calendar.getInstance();
        int nowYear = nowTime.get(Calendar.YEAR); // 当前年
        int nowMonth = nowTime.get(Calendar.MONTH); // 当前月
        int nowDay = nowTime.get(Calendar.DATE); // 当天号

        Calendar msgCal = Calendar.getInstance();
        msgCal.setTimeInMillis(msgTime);
        int mYear = msgCal.get(Calendar.YEAR);
        int mMonth = msgCal.get(Calendar.MONTH);
        int mDate = msgCal.get(Calendar.DATE);
        // Same year, month and day gives "HH:mm". The same year on another day gives "MM-dd". Any
        // other year, past or future, gives "yyyy-MM-dd".
        if ((nowYear == mYear) && (nowMonth == mMonth) && (nowDay == mDate)) {
            // 今天
            return sdfToday.format(msgCal.getTime());
        } else if (nowYear == mYear) {
            // 今年
            return sdfThisYear.format(msgCal.getTime());
        } else {
            return sdfOtherYear.format(msgCal.getTime());
        }
    }
    /**
     * Only a single character is padded: "7" becomes "07", while "" and "123" come back unchanged.
     */
    public static String getDoubleTime(String time){
        if(time.length()==1)
        {
            return "0"+time;
        }
        else
        {
            return time;
        }
    }

    /**
     * @param msgTime
     *            短信的时间 时间格式为00:00:00
     */
    public static String getDetailTime(Long msgTime)
    {
        StringBuffer time=new StringBuffer();
        Date date = new Date(msgTime);
        Calendar msgCal = Calendar.getInstance();
        msgCal.setTime(date);
        int mHour = msgCal.get(Calendar.HOUR_OF_DAY);
        int mMin = msgCal.get(Calendar.MINUTE);
        int mSec = msgCal.get(Calendar.SECOND);
        
        // For example, 9:05:03 local time yields "09:05:03".
        time.append(getDoubleTime(mHour+"")+":"+getDoubleTime(mMin+"")+":"+getDoubleTime(String.valueOf(mSec)));
        return time.toString();
    }
    
    /**
     * Returns an empty string when both instants fall on the same local day. Otherwise it returns
     * the date of myTime, not msgTime, as "yyyy-MM-dd".
     */
    public static String getDate(Long myTime,Long msgTime){
        String result = "";
        StringBuffer time=new StringBuffer();
        Date date = new Date(msgTime);
        Calendar msgCal = Calendar.getInstance();
        msgCal.setTime(date);
        int mYear = msgCal.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added to print January as "01".
        int mMonth = msgCal.get(Calendar.MONTH)+1;
        int mDate = msgCal.get(Calendar.DATE);

        Calendar toCal = Calendar.getInstance();
        date = new Date(myTime);
        toCal.setTime(date);
        int tYear = toCal.get(Calendar.YEAR);
        int tMonth = toCal.get(Calendar.MONTH)+1;
        int tDate = toCal.get(Calendar.DATE);
        
        if((mYear==tYear)&&(mMonth==tMonth) &&(mDate==tDate))
        {
           return result; 
        }
        else
        {
            time.append(tYear+"-"+getDoubleTime(""+tMonth)+"-"+getDoubleTime(""+tDate));
            result=time.toString();
            return result;
        }
    }

    /**
     * Always gives the full local date plus hours and minutes, however recent the time is.
     */
    public static String getPreciseDate(long time) {
        Calendar msgCal = Calendar.getInstance();
        msgCal.setTimeInMillis(time);
        return sdfPreciseDate.format(msgCal.getTime());
    }
}
