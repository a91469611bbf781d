/*
 * Opens a messaging screen for a phone number under a given vice number: the existing conversation
 * when one is found, otherwise a new-message screen. The constructor writes the context, message
 * text and origin tag into static fields that both launch paths read. It must therefore run before
 * gotoSendMessage, and the latest construction decides what every later call uses.
 */
package com.dorvonor.numberportable.util;

import android.content.Context;
import android.content.Intent;

import com.dorvonor.numberportable.ActivityConversationShow;
import com.dorvonor.numberportable.ActivityCreateMessage;
import com.dorvonor.numberportable.bean.ThreadMsgBean;
import com.dorvonor.numberportable.bean.ViceNumberInfo;
import com.dorvonor.numberportable.provider.ViceNumberProvider;
import com.dorvonor.numberportable.view.ContactsEditText;
import com.dorvonor.numberportable.view.MessagesViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class UtilGotoMessage {
    private static String content;
    private static String from;
    private static Context context;

    public UtilGotoMessage(Context context, String content, String from) {
        this.context = context;
        this.content = content;
        this.from = from;
    }

    public static void gotoSendMessage(String number, ViceNumberInfo vni) {
        HashMap<String, Object[]> contactsIdNumberMap = MessagesViewPager.getContactsIdNumberMap();
        // A positive thread ID means a conversation already exists for this number and vice
        // number; zero or less leads to the new-message path.
        int threadID = ThreadMsgMenuUtil.getThreadIDByPhoneNumberForCall(context, number, vni);
        String address = number;
        if (threadID > 0) {
            ThreadMsgBean tmb = new ThreadMsgBean();
            String display_name = address;
            // Index 0 keeps the raw number, and index 1 starts as the number and becomes the
            // contact's display name when one is found.
            String[] addressToNameArray = new String[]{display_name, address};
            tmb.setThreadId(threadID);
            // Map values are read as {Integer contact ID, String display name}, keyed by the
            // formatted address.
            Object[] contactInfos = contactsIdNumberMap.get(ThreadMsgMenuUtil.formatAddress(address));
            if (contactInfos != null) {
                int contactId = (Integer) contactInfos[0];
                display_name = (String) contactInfos[1];
                addressToNameArray[1] = display_name;
                tmb.setContactId(contactId);
            }
            tmb.setAddressToNameArray(addressToNameArray);
            startConversationShowActivity(tmb, vni);
        } else {
            // Both values start as the number; the name is replaced only when the contact map
            // knows this number.
            ContactsEditText.MyContact myContact = new ContactsEditText.MyContact(number, number);
            Object[] contactInfos = contactsIdNumberMap.get(ThreadMsgMenuUtil.formatAddress(address));
            if (contactInfos != null) {
                String display_name = (String) contactInfos[1];
                myContact.name = display_name;
            }
            startCreateMessageActivity(myContact, vni);
        }
    }

    /**
     * 跳转到会话界面
     *
     * @param tmb
     * @param vni
     */
    private static void startConversationShowActivity(ThreadMsgBean tmb, ViceNumberInfo vni) {
        // The full vice-number list is passed along with the chosen vice number, which the
        // new-message path does not do.
        ArrayList<ViceNumberInfo> list = ViceNumberProvider.getNumbers(context, false);
        Intent intent = new Intent();
        intent.putExtra("ViceNumberInfo", vni);
        intent.putExtra("viceNumbers", list);
        intent.putExtra("threadMsgBean", tmb);
        intent.putExtra("msgContent", content);
        if (from != null) {
            intent.putExtra("from", from);
        }
        intent.setClass(context, ActivityConversationShow.class);
        // NEW_TASK lets the launch succeed from a non-Activity context, and CLEAR_TOP removes
        // activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 跳转到新会话界面
     *
     * @param myContact
     * @param vni
     */
    private static void startCreateMessageActivity(ContactsEditText.MyContact myContact, ViceNumberInfo vni) {
        Intent intent = new Intent();
        intent.putExtra("myContact", myContact);
        intent.putExtra("ViceNumberInfo", vni);
        intent.putExtra("msgContent", content);
        if (from != null) {
            intent.putExtra("from", from);
        }
        intent.setClass(context, ActivityCreateMessage.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
