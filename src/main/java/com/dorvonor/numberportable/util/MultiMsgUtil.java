package com.dorvonor.numberportable.util;

import android.content.Context;

import com.dorvonor.numberportable.bean.DialogMessage;
import com.dorvonor.numberportable.dailog.DialogFactory;

import java.util.ArrayList;

/**   
 * 类名称：MultiMsgUtil  
 */
public class MultiMsgUtil {

    /**
     * Read by showMultiMessageDialog to pick the toast text when no dialog messages are pending.
     */
    public static boolean isNewUpdate = false;
    private static DialogFactory dialogFactory = null;
    
    public static ArrayList<DialogMessage> dialogMessgeList;

    /**
     * When messages are pending, only a DialogFactory is created here. With a null or empty list,
     * a toast is shown instead.
     */
    public static void showMultiMessageDialog(final Context context) {
        String text;
            if (dialogMessgeList != null && dialogMessgeList.size() > 0) {
                if(dialogMessgeList.size() > 0){
                    dialogFactory=new DialogFactory();
                }
            } else {
                if (isNewUpdate) {
                    text = "副号信息更新成功.";
                    ToastUtil.showToastAtBottom(context ,text);
                } else {
                    text = "您现在的副号信息已经是最新的";
                    ToastUtil.showToastAtBottom(context ,text);
                }
            }
    }
}
