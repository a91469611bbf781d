/*
 * Shows a contact list for one group view and lets the user check contacts, or, when hosted by
 * ActivityAddToContact, pick one contact to open in an editor. onAttach reads the mode, group id
 * and handler from the host activity; onBaseFragmentCreateView finds the views and initAdapter
 * loads a cursor for the group into one AdapterBatchDel. Typing in the search box runs a
 * SearchThreadsTask that swaps a search cursor into that same adapter, and clearing the box
 * reloads the group cursor. The quick index bar and the scroll callbacks share headCharList,
 * scrollState and the TVletter overlay, which is hidden after a delay through the handler. The
 * host reads or changes the selection through getSelectedContactIDs, selectAll, selectNone,
 * selectSize and isSelectAll.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.numberportable.Adapter.AdapterBatchDel;
import com.dorvonor.numberportable.Adapter.ContactAdapter;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactProvider.ContactInfoProvider;
import com.dorvonor.numberportable.contactutil.BaseFragment;
import com.dorvonor.numberportable.util.ContactUtil;
import com.dorvonor.numberportable.view.A_ZQuickIndexBar;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentBatchDel extends BaseFragment implements AbsListView.OnScrollListener,
        A_ZQuickIndexBar.OnQuickIndexSelectedListener {
    View containView; //整个视图
    private Context context;

    private EditText ETsearch = null;//搜索框
    private ImageView BTNsearchClean = null;//搜索框清空
    private ListView contactList = null;
    private TextView TVletter = null;//最上方的相应
    private A_ZQuickIndexBar a_zQuickIndexBar = null;
    /**
     * "0" means all contacts, "-1" ungrouped contacts, and any other value a group id; initAdapter
     * stores the id it loaded, so reloads return to the same view.
     */
    private String CurrentGroupID = "0";//当前群组id
    private AdapterBatchDel adapter = null;//列表适配器
    /**
     * Filled by initAdapter with the keys "cursor", "headCharList" and "searchCursor"; the search
     * task reads "searchCursor" from it, so a group must be loaded before a search runs.
     */
    Map<String, Object> contain = null;//数据源
    ContactInfoProvider CIP = null;
    private String showItem = "";//条目
    /**
     * A letter's index in this list is used directly as a list position by onQuickIndexSelected.
     */
    private List<String> headCharList = null;
    SearchThreadsTask searchTask = null;
    Handler handlerAdapter = null;

    private int BATCH_HANDLE_MODE = 0;//0：批量删除模式
    //1：群发模式，from Class:ActivityBatchMessage
    //2:从单条信息直接添加进通讯录

    private String number = "";//用于单条信息添加进通讯录
    private String email = "";

    /**
     * Picks the mode from the host's type. In mode 2 the host gives no handler, so handlerAdapter
     * stays null; any other host type keeps mode 0 and group "0".
     */
    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        if (activity instanceof ActivityBatchContactDel)
        {
            BATCH_HANDLE_MODE = 0;
            CurrentGroupID = ((ActivityBatchContactDel)activity).groupId;
            handlerAdapter = ((ActivityBatchContactDel)activity).handler;
        }
        else if (activity instanceof ActivityBatchMessage)
        {
            BATCH_HANDLE_MODE = 1;
            CurrentGroupID = ((ActivityBatchMessage)activity).groupId;
            handlerAdapter = ((ActivityBatchMessage)activity).handler;
        }
        else if (activity instanceof ActivityAddToContact)
        {
            BATCH_HANDLE_MODE = 2;
            CurrentGroupID =((ActivityAddToContact)activity).groupId;
            number = ((ActivityAddToContact)activity).number;
            email= ((ActivityAddToContact)activity).email;
        }
        super.onAttach(activity);
    }

    @Override
    public View onBaseFragmentCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = findviews(inflater);//初始化控件
        initAdapter(CurrentGroupID);//初始话adapter

        return view;
    }

    /**
     * 初始化适配器，根据不同的视角来刷新列表
     */
    private void initAdapter(String groupID) {
        // Each branch yields the row cursor and the letter list for the chosen view; only the
        // all-contacts branch queries the provider's shared matrix cursor.
        Cursor cur;
        if (groupID.equals("0")) //如果全部视角
        {
            contain = CIP.queryContactForSee
                    (context, ContactInfoProvider.contactsTableMatrixCursor);
            cur = (Cursor) contain.get("cursor");
            headCharList = (List<String>) contain.get("headCharList");
        } else if (groupID.equals("-1"))//如果为未分组视角
        {
            String contactIDs = CIP.GetContactIDsByIDS(context);
            contain = CIP.queryContactByContactIDsNotIn(context, contactIDs);
            cur = (Cursor) contain.get("cursor");
            headCharList = (List<String>) contain.get("headCharList");
        } else//其它视角
        {
            ContactGroupProvider CGP = new ContactGroupProvider(context);
            String contactIDs = CGP.queryContactFromGroupInGroupTable(groupID);
            contain = CIP.queryContactByContactIDs(context, contactIDs);
            cur = (Cursor) contain.get("cursor");
            // For a specific group with a messaging host, the row count is sent to the host's
            // handler as message 199.
            if (context instanceof ActivityBatchMessage)
            {
                Message msg = new Message();
                msg.what = 199;
                msg.obj = cur.getCount();
                ((ActivityBatchMessage)context).handler.sendMessage(msg);
            }
            headCharList = (List<String>) contain.get("headCharList");
        }

        // The adapter is created and attached once; later loads only switch it back to see mode
        // and swap the cursor.
        if (adapter == null) {
            adapter = new AdapterBatchDel(context, cur,
                    handlerAdapter,BATCH_HANDLE_MODE);
            adapter.setSelectMode(AdapterBatchDel.
                    Contact_SEE_MODE);
            contactList.setAdapter(adapter);
        } else {
            adapter.setSelectMode(AdapterBatchDel.
                    Contact_SEE_MODE);
            adapter.changeCursor(cur);
            adapter.notifyDataSetChanged();
        }
        // In messaging mode every load preselects all rows, including the reload that runs when
        // the search box is cleared.
        if (BATCH_HANDLE_MODE == 1)
            selectAll();

        CurrentGroupID = groupID;
    }

    /**
     * 初始化控件
     */
    private View findviews(LayoutInflater inflater) {
        // The layout is inflated once and reused; the views are looked up and the listeners
        // registered again on each call.
        if (containView == null) {
            containView = inflater.inflate(R.layout.contact_batch_fragment, null);
        }
        CIP = new ContactInfoProvider();
        ETsearch = (EditText) containView.findViewById(R.id.contact_search);
        BTNsearchClean = (ImageView) containView.findViewById(R.id.btn_clean_search);
        contactList = (ListView) containView.findViewById(R.id.contactlist);
        TVletter = (TextView) containView.findViewById(R.id.letterTv);
        a_zQuickIndexBar = (A_ZQuickIndexBar) containView.findViewById(R.id.a_zQuickindexbar);

        ETsearch.addTextChangedListener(searchTextWatcher);
        BTNsearchClean.setOnClickListener(cleanClick);
        contactList.setOnItemClickListener(contactClick);

        a_zQuickIndexBar.setOnQuickIndexSelectedListener(this);
        contactList.setOnScrollListener(this);

        return containView;
    }

    /**
     * Looks up the letter in headCharList and jumps there. If the letter has no rows, it tries the
     * previous letter, then the next, and selects the row after that letter's position. Example:
     * "C" is absent and "B" is at index 5, so position 6 is selected. Setting scrollState to idle
     * lets the delayed hide of the letter overlay go ahead.
     */
    @Override
    public void onQuickIndexSelected(String s) {
        // "#" first jumps to the top; the lookup below still runs for it.
        if (s.equals("#")) {
            contactList.setSelection(0);
        }
        char nextchar = s.charAt(0);
        nextchar++;

        char beforchar = s.charAt(0);
        beforchar--;

        // '[' follows 'Z' and '@' precedes 'A'; stay on the selected letter there
        String nextString = nextchar == '[' ? s : String.valueOf(nextchar);
        String beforString = beforchar == '@' ? s : String.valueOf(beforchar);

        if (headCharList != null) {
            int p = headCharList.indexOf(s);
            int beforP = headCharList.indexOf(beforString);
            int nextP = headCharList.indexOf(nextString);

            int localPosition = p;
            if (localPosition != -1) {
                TVletter.setText(s);
                TVletter.setVisibility(View.VISIBLE);
                scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                handler.removeCallbacks(disapearThread);
                handler.postDelayed(disapearThread, 1000);

                contactList.setSelection(localPosition);
            } else {
                TVletter.setText(s);
                TVletter.setVisibility(View.VISIBLE);
                handler.removeCallbacks(disapearThread);
                handler.postDelayed(disapearThread, 1000);

                if (beforP != -1) {
                    scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                    contactList.setSelection(beforP + 1);
                } else if (nextP != -1) {
                    scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                    contactList.setSelection(nextP + 1);
                }
            }
        }
    }

    /**
     * Only while the index bar is shown, which is when no search is active, the letter overlay
     * follows the sort_key of the row after the first visible one, uppercased to its first
     * character.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (a_zQuickIndexBar.isShown() && visibleItemCount != 0 && totalItemCount > 1) {
            Cursor rowCursor = ((Cursor) view.getAdapter().getItem(firstVisibleItem + 1));

            String sortKey = rowCursor.getString(rowCursor.getColumnIndex("sort_key"));

            if (sortKey != null && sortKey.length() > 0) {
                TVletter.setText(String.valueOf(sortKey.charAt(0)).toUpperCase());
                // showItem holds the last letter sent to the bar, so the bar is refocused only
                // when the letter changes.
                if ("".equals(showItem) || !showItem.equals(TVletter.getText()
                        .toString())
                        ) {
                    showItem = TVletter.getText().toString();
                    a_zQuickIndexBar.setFocusItem(TVletter.getText().toString());
                }
            }
        }
    }

    /**
     * Written by the scroll callbacks and by index selection; DisapearThread hides the overlay
     * only while this is idle.
     */
    private int scrollState;

    /**
     * When idle, the overlay is scheduled to hide after 1000 ms; while moving, it is shown and a
     * fresh Timer is started, and any earlier timer is cancelled. The adapter is told the scroll
     * state and redrawn in every case.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (a_zQuickIndexBar.isShown()) {
                    handler.removeCallbacks(disapearThread);
                    handler.postDelayed(disapearThread, 1000);
                }
                adapter.setScrolling(false);
                break;
            default:
                if (a_zQuickIndexBar.isShown()) {
                    TVletter.setVisibility(View.VISIBLE);
                    if (lockTimer != null) {
                        lockTimer.cancel(); // 取消定时器
                        lockTimer.purge();
                        lockTimer = null;
                    }
                    // The timer fires on its own thread, so LockTimerTask only posts message 0 and
                    // the handler changes the view.
                    lockTimer = new Timer();
                    lockTimer.schedule(new LockTimerTask(), 1000);
                }
                adapter.setScrolling(true);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows whose _id is -1 are ignored in every mode.
     */
    AdapterView.OnItemClickListener contactClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, final int position, long id) {
            Cursor cur = (Cursor) contactList.getItemAtPosition(position);
            final int contactID = cur.getInt(cur.getColumnIndex("_id"));
            switch (BATCH_HANDLE_MODE)
            {
                // Modes 0 and 1 only toggle the row's checkbox.
                case 0:
                    if (contactID != -1) {
                        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox2);
                        if (checkbox.isChecked())
                            checkbox.setChecked(false);
                        else
                            checkbox.setChecked(true);
                    }
                    break;
                case 1:
                    if (contactID != -1) {
                        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox2);
                        if (checkbox.isChecked())
                            checkbox.setChecked(false);
                        else
                            checkbox.setChecked(true);
                    }
                    break;
                // Opens ActivityContactEditor1 for the tapped contact with the number passed
                // through ContactUtil.getNumber and the email, then finishes the host.
                case 2:
                    if (contactID != -1) {
                        Intent intent = new Intent(context, ActivityContactEditor1.class);
                        Bundle bundle = new Bundle();
                        String noString = ContactUtil.getNumber(number);
                        bundle.putLong("contactId", contactID);
                        bundle.putString("phonenumber", noString);
                        bundle.putString("email", email);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        ((Activity)context).finish();
                    }
                    break;
            }


        }
    };

    //搜索框旁边的小X监听器
    View.OnClickListener cleanClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(BTNsearchClean)) {
                ETsearch.setText("");
            }
        }
    };

    /**
     * An empty box cancels any running search, reloads the group list and restores the index bar;
     * otherwise the running search is cancelled and a new one starts with the full text.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                if (searchTask != null) {
                    searchTask.cancel(true);
                }
                initAdapter(CurrentGroupID);
                a_zQuickIndexBar.setVisibility(View.VISIBLE);
                BTNsearchClean.setVisibility(View.GONE);
            } else {
                BTNsearchClean.setVisibility(View.VISIBLE);
                a_zQuickIndexBar.setVisibility(View.GONE);
                if (searchTask == null) {
                    searchTask = new SearchThreadsTask(s.toString());
                    searchTask.execute();
                } else {
                    // A cancelled AsyncTask does not run onPostExecute, so a slower older query
                    // cannot overwrite the newer result.
                    searchTask.cancel(true);
                    searchTask = new SearchThreadsTask(s.toString());
                    searchTask.execute();
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    //用于执行异步任务的线程
    private class SearchThreadsTask extends AsyncTask<Void, Void, Cursor> {
        String condition = "";

        public SearchThreadsTask(String condition) {
            this.condition = condition;
        }

        /**
         * Filters the stored search cursor by the typed text on a background thread with a new
         * provider.
         */
        @Override
        protected Cursor doInBackground(Void... params) {
            ContactInfoProvider CIP = new ContactInfoProvider();
            return CIP.queryCursorForSearch(condition,
                    (Cursor) contain.get("searchCursor"));
        }

        @Override
        protected void onPostExecute(Cursor result) {
            if (adapter == null) {
                adapter = new AdapterBatchDel(context, result,
                        handlerAdapter, BATCH_HANDLE_MODE);
                adapter.setSelectMode(ContactAdapter.Contact_SEARCH_MODE);
                adapter.setCondition(condition);
            } else {
                // Switches the shared adapter to search mode with the condition and the new
                // cursor, then scrolls to the top.
                adapter.setCondition(condition);
                adapter.setSelectMode(ContactAdapter.Contact_SEARCH_MODE);
                adapter.changeCursor(result);
                adapter.notifyDataSetChanged();
                contactList.setSelection(0);
            }
        }
    }

    /**
     * 处理字母消失的线程
     */
    private class DisapearThread implements Runnable {

        @Override
        public void run() {
            // Hides the letter only when the list is idle, so it stays visible during a scroll.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                TVletter.setVisibility(View.GONE);
            }
        }

    }

    private class LockTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage(0));
        }
    }

    private DisapearThread disapearThread;

    private Timer lockTimer;
    /**
     * Message 0 makes the letter overlay invisible if it is showing; other codes go to the default
     * handling.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (TVletter.isShown()) {
                        TVletter.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * 更新联系人数据库
     */
    public void ContactRefresh() {
        // Calls the static refreshContact, then queries all rows of the contacts table; the list
        // is not reloaded here, bindingContact does that.
        ContactInfoProvider CIP = new ContactInfoProvider();
        ContactInfoProvider.refreshContact();
        CIP.queryAllInContactsTable(context);
    }

    /**
     * 刷新联系人列表界面，并清空搜索框
     */
    public void bindingContact() {
        initAdapter(CurrentGroupID);
        ETsearch.setText("");
    }

    /**
     * 获取选中的联系人id
     */
    public String getSelectedContactIDs() {
        // Joins the adapter's selected ids into a parenthesised comma list. Example: ["3", "7"]
        // becomes "3,7," and then "(3,7)". With no adapter or an empty selection the result is "".
        String ids = "";
        if (adapter != null) {
            java.util.List<String> list = adapter.selection;
            if (list.size() > 0) {
                for (String s : list) {
                    ids += s + ",";
                }
                ids = "(" + ids.substring(0, ids.length() - 1) + ")";
            }
        }
        return ids;
    }

    /**
     * 全选，返回选中的条目数
     */
    public int selectAll() {
        // Returns how many ids are selected after selecting all, or 0 when no adapter exists.
        int result = 0;
        if (adapter == null) {
            result = 0;
        } else {
            adapter.selectAll();
            adapter.notifyDataSetChanged();
            java.util.List<String> list = adapter.selection;
            result = list.size();
        }
        return result;
    }

    /**
     * 全部取消
     */
    public int selectNone() {
        // Returns 1 when the selection was cleared and 0 when no adapter exists; it is not a
        // count.
        int result = 0;
        if (adapter == null) {
            result = 0;
        } else {
            adapter.selectNone();
            adapter.notifyDataSetChanged();
            result = 1;
        }
        return result;
    }

    /**
     * 返回选中的条目数
     */
    public int selectSize() {
        if (adapter == null) {
            return 0;
        } else {
            java.util.List<String> list = adapter.selection;
            return list.size();
        }
    }

    /**
     * Delegates to the adapter, which exists only after the view has been created.
     */
    public boolean isSelectAll() {
        return adapter.isSelectAll();
    }
}
