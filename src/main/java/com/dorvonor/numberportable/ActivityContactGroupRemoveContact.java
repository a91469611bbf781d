/*
 * Shows a group's members through a fragment hosted by the base fragment activity and lets the
 * user remove the selected ones from that group. onCreate reads groupId, titleName and
 * selectBtnName from the launching extras. It then wires the back button and a select-all toggle
 * that drives the current BaseFragment. deleteMenberFromGroup asks for confirmation, reduces each
 * selected entry to a contact id and hands the set to DeleteMenberToGroupTask. That task deletes
 * in the background behind the shared loading dialog and closes the activity when it finishes.
 */
package com.dorvonor.numberportable;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonor.numberportable.Adapter.GroupAdapter;
import com.dorvonor.numberportable.contactProvider.ContactGroupProvider;
import com.dorvonor.numberportable.contactutil.BaseFragment;
import com.dorvonor.numberportable.contactutil.BaseFragmentActivity;
import com.dorvonor.numberportable.dailog.DialogFactory;
import com.dorvonor.numberportable.menu.PopupDeleteGroup;
import com.dorvonor.numberportable.util.LoadingProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 从群组中移除联系人
 */
public class ActivityContactGroupRemoveContact extends BaseFragmentActivity implements
        AbsListView.OnScrollListener {
    /**
     * One factory serves the whole activity, so the confirm dialog it shows can be dismissed
     * through the same object from either button handler.
     */
    DialogFactory dialogFactory = new DialogFactory();
    PopupDeleteGroup popupDeleteGroup = null;
    /**
     * Filled from the "groupId" extra in onCreate before the base class creation runs.
     */
    public String groupId;
    String titleName;
    public String selectBtnName;

    /**
     * The select-all handler switches this label between two states, so it always shows the action
     * the next click will take.
     */
    public TextView select_all_btn;
    Context context;

    @Override
    public InitBean onBaseFragmentActivityCreate() {
        // Tells the base class what to host: one model whose first fragment is
        // FragmentGroupAddContact, placed into contentLayout inside layout_group_removegroup.
        InitBean initBean = new InitBean();
        initBean.modelNames = new String[]{"model1"};// Fragment管理
        initBean.modelFirstFragment = new FragmentGroupAddContact();
        initBean.containViewLayout = R.layout.layout_group_removegroup;
        initBean.fragmentViewLayout = R.id.contentLayout;
        return initBean;
    }

    public View containView;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so these fields are already set while the
        // base class builds the layout and fragment. The launching intent must carry extras,
        // because a null bundle throws on the next line.
        Bundle bundle = this.getIntent().getExtras();
        groupId = bundle.getString("groupId");
        titleName = bundle.getString("titleName");
        selectBtnName = bundle.getString("selectBtnName");
        super.onCreate(savedInstanceState);
        // context is assigned only after super.onCreate, and the dialogs, the provider and the
        // inflater below all go through it.
        context = this;

        Button btn = (Button) this.findViewById(R.id.back_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button contact_btn = (Button) this.findViewById(R.id.contact_btn);
        contact_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("tt", "fdf");
            }
        });

        Button group_btn = (Button) this.findViewById(R.id.group_btn);
        group_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("tt", "fdf");
            }
        });

        Button recent_btn = (Button) this.findViewById(R.id.recent_btn);
        recent_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("tt", "fdf");
            }
        });

        select_all_btn = (TextView) this.findViewById(R.id.select_all_btn);
        select_all_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast requires the current fragment to be a BaseFragment, whose own selection
                // state decides the direction of the toggle. For example, with every row checked,
                // a click clears them all and the label returns to 全选.
                BaseFragment tempfragment = (BaseFragment) getCurrFragment();
                if (tempfragment.IsAllSelected()) {
                    tempfragment.CancelSelectAll();
                    select_all_btn.setText("全选");
                } else {
                    tempfragment.SelectAll();
                    select_all_btn.setText("取消全选");
                }
            }
        });

        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * 加载提示条
     */
    LoadingProgressDialog loading;

    /**
     * 从群组里面移除联系人
     *
     * @param groupId
     */
    public void deleteMenberFromGroup(final String groupId, final Set<String> sels,
                                      final Activity activity,
                                      final View v) {
        // Nothing is deleted until the user confirms, and both buttons dismiss through the shared
        // dialogFactory.
        dialogFactory.getTwoButtonDialog(context, "温馨提示",
                "确定移除此成员?", "确定", "取消",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogFactory.dismissDialog();
                        // Each selected entry is a comma-joined string whose first field is taken
                        // as the contact id, so "12,name,number" yields "12". Any entry whose
                        // split gives one or more fields contributes its first field, and only a
                        // value that splits into no fields, such as ",", is kept whole. The
                        // HashSet drops duplicate ids.
                        Set<String> contactids = new HashSet<String>();
                        for (String sel : sels) {
                            String temp[] = sel.split(",");
                            if (temp != null && temp.length == 3) {
                                String contactId = temp[0];
                                contactids.add(contactId);
                            } else if (temp != null && temp.length > 0) {
                                String contactId = temp[0];
                                contactids.add(contactId);
                            } else {
                                contactids.add(sel);
                            }
                        }
                        // A new task is built on each confirmation because an AsyncTask instance
                        // can be executed only once.
                        DeleteMenberToGroupTask deleteMenberToGroupTask = new DeleteMenberToGroupTask();
                        deleteMenberToGroupTask.sels = contactids;
                        deleteMenberToGroupTask.groupId = groupId;
                        deleteMenberToGroupTask.execute("");

                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogFactory.dismissDialog();
                    }
                });
    }

    /**
     * Runs the batch delete off the main thread. doInBackground returns null, so the list type
     * carries no data to onPostExecute.
     */
    private class DeleteMenberToGroupTask extends
            AsyncTask<String, Integer, List<GroupAdapter.LayoutGroupAdapterBean>> {
        public String groupId;
        public Set<String> sels;
        ContactGroupProvider contactGroupProvider = new ContactGroupProvider(
                context);

        @Override
        protected void onPreExecute() {
            // The dialog is created once and kept in the activity field, so later tasks reuse the
            // same instance.
            if (loading == null) {
                loading = new LoadingProgressDialog();
            }
            loading.showProgressDailg("提示", "加载中...", context);

        }

        @Override
        protected List<GroupAdapter.LayoutGroupAdapterBean> doInBackground(String... params) {
            // groupId and sels must be assigned before execute, since they are read here on the
            // worker thread.
            contactGroupProvider.deleteContactFromGroupBatch(groupId, sels);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(List<GroupAdapter.LayoutGroupAdapterBean> list) {
            // Once the rows are deleted, the loader is closed and the activity finishes, returning
            // to the previous screen.
            loading.cancleProgressDialog();
            ((Activity) context).finish();
        }

        @Override
        protected void onCancelled() {// 线程被取消时的线程更新方法 调用后onPostExecute线程不继续执行
            super.onCancelled();
        }
    }

    /**
     * 用context布置指定布局拼出一个view
     */
    @SuppressWarnings("static-access")
    public View inflateView(int resource) {
        return ((LayoutInflater) this.context
                .getSystemService(this.context.LAYOUT_INFLATER_SERVICE))
                .inflate(resource, null);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {

    }


    @Override
    protected void onDestroy() {
        clean();
        super.onDestroy();
    }
}
