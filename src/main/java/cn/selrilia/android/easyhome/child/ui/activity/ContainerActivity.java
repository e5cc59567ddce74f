/*
 * Runs the child app's home screen, which shows the child's school, class, name and avatar above a
 * horizontal row of feature entries loaded for the child's school. Each lifecycle hook uses fields
 * set by an earlier one: find needs the layout inflated in prev, rend needs the views from find,
 * and post needs the child info and adapter set up in rend. post sends two independent requests:
 * one stores the user account as JSON in shared preferences, and the other replaces the entry list
 * and redraws the row. Tapping an entry needs all five listed permissions, and pressing back twice
 * within two seconds closes the application.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.ui.ViewStack;

import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.application.MyKidApplication;
import cn.selrilia.android.easyhome.child.listener.OnRecyclerItemClickListener;
import cn.selrilia.android.easyhome.child.persist.ChildInfo;
import cn.selrilia.android.easyhome.child.persist.DiscoverItem;
import cn.selrilia.android.easyhome.child.response.DiscoverItemResult;
import cn.selrilia.android.easyhome.child.view.MImageView;

import com.google.gson.Gson;
import com.mykidedu.android.common.response.impl.AccountUserGet;
import com.mykidedu.android.common.smarthttp.SmartCallback;
import com.mykidedu.android.common.smarthttp.SmartClient;
import com.mykidedu.android.common.smarthttp.SmartParams;
import com.mykidedu.android.common.ui.utility.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Description：主界面
 */

public class ContainerActivity extends UBaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Shared Universal Image Loader instance, assigned in rend and used by showHeadPortrait and
     * the adapter, so both depend on rend having run.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Built in onCreateViewHolder, not in rend, so each new holder rebuilds it before any bind
     * reads it.
     */
    private DisplayImageOptions options_item;
    private Logger logger = LoggerFactory.getLogger(ContainerActivity.class);
    private MyKidApplication m_application;
    private SmartClient m_smartclient;
    private ChildInfo m_childInfo;
    /**
     * Starts as an empty list in rend, so getItemCount returns 0 until the entries request
     * succeeds. It is then replaced as a whole, never changed in place.
     */
    private List<DiscoverItem> m_list;
    private RvAdapter m_adapter;

    private TextView tv_container_kgname, tv_container_cname, tv_container_name;
    private MImageView iv_container_avatar;
    private RecyclerView rv_container_choose;

    /**
     * Request code that EasyPermissions passes back to onPermissionsGranted and
     * onPermissionsDenied.
     */
    private static final int PERMISSIONS_PUBLIC = 6;

    /**
     * 相机权限,定位权限,麦克风权限,读写权限
     */
    private static final String[] perms = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void prev(Bundle icicle) {
        super.prev(icicle);
        init(R.layout.activity_container);
        m_application = (MyKidApplication) getApplication();
        // One client is kept for the activity and reused by both requests in post.
        m_smartclient = new SmartClient(m_application);
    }

    @Override
    public void find() {
        tv_container_kgname = (TextView) findViewById(R.id.tv_container_kgname);
        tv_container_cname = (TextView) findViewById(R.id.tv_container_cname);
        tv_container_name = (TextView) findViewById(R.id.tv_container_name);
        iv_container_avatar = (MImageView) findViewById(R.id.iv_container_avatar);
        rv_container_choose = (RecyclerView) findViewById(R.id.rv_container_choose);
    }

    @Override
    public void bind() {
        iv_container_avatar.setOnClickListener(onClickListener);
    }

    @Override
    public void rend() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_logon_userlogo)
                .showImageForEmptyUri(R.mipmap.ic_logon_userlogo)
                .showImageOnFail(R.mipmap.ic_logon_userlogo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // When the application has no child info, the labels keep whatever text the layout gives
        // them. A present but empty field is shown as an empty string.
        m_childInfo = m_application.getChildInfo();
        if (m_childInfo != null) {
            tv_container_kgname.setText(StringUtils.NotEmpty(m_childInfo.getSchoolName())
                    ? m_childInfo.getSchoolName()
                    : "");
            tv_container_cname.setText(StringUtils.NotEmpty(m_childInfo.getClassName())
                    ? m_childInfo.getClassName()
                    : "");
            tv_container_name.setText(StringUtils.NotEmpty(m_childInfo.getStudentName())
                    ? m_childInfo.getStudentName()
                    : "");
        }

        m_list = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal orientation makes the entries scroll sideways in one row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_container_choose.setLayoutManager(linearLayoutManager);
        m_adapter = new RvAdapter();
        rv_container_choose.setAdapter(m_adapter);

        rv_container_choose.addOnItemTouchListener(new OnRecyclerItemClickListener(rv_container_choose) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                int position = vh.getAdapterPosition();
                // Permissions are checked again on every tap. If any of the five is missing, the
                // tap only starts a request with code 6, and granting later does not replay the
                // tap, because onPermissionsGranted is empty.
                if (EasyPermissions.hasPermissions(ContainerActivity.this, perms)) {
                    // Check the position against the current list, because the network callback
                    // may replace m_list between layout and tap, and until the next layout the
                    // position is -1.
                    if (m_list != null && position >= 0 && m_list.size() > position) {
                        DiscoverItem discoverItem = m_list.get(position);
                        // Only entries with showstyle 1 and a non-empty web URL respond. Any other
                        // entry is ignored silently when tapped.
                        if (discoverItem.getShowstyle() == 1 && StringUtils.NotEmpty(discoverItem.getWeburl())) {
                            Intent intent = new Intent(ContainerActivity.this, WebViewer.class);
                            // The web viewer gets an empty title, so only the URL comes from the
                            // entry.
                            intent.putExtra(WebViewer.TITLE, "");
                            intent.putExtra(WebViewer.URL, discoverItem.getWeburl());
                            startActivity(intent);
                        }
                    }
                } else {
                    // Request the missing permissions
                    EasyPermissions.requestPermissions(ContainerActivity.this, "请打开 相关 权限，否则无法使用该功能。\n需要再请求一次吗？",
                            PERMISSIONS_PUBLIC, perms);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {

            }
        });

    }

    @Override
    public void post() {
        // The two requests run independently, and their callbacks can arrive in either order.
        getUserInfo();
        getDiscoverItems();
    }

    @Override
    public void destroy() {

    }

    /**
     * Description：刷新头像
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reads the child info again on every resume, so the avatar follows whatever the
        // application currently holds, including changes made after leaving this screen.
        showHeadPortrait();
    }

    /**
     * Description：获取用户信息
     */
    private void getUserInfo() {
        // Uses the field set in rend; with no child info, no request is sent.
        if (m_childInfo != null) {
            // For example, user id 42 gives the API server URL followed by /account/users/42.
            String url = m_application.getApisServerURL() + "/account/users/" + m_childInfo.getUserId();
            m_smartclient.get(url, new SmartCallback<AccountUserGet>() {
                @Override
                public void onSuccess(int statusCode, AccountUserGet accountUserGet) {
                    if (accountUserGet != null && accountUserGet.getData() != null) {
                        // Only the data part of the response is serialized back to JSON with Gson
                        // before it is saved. A null response or a null data part leaves the
                        // stored value as it was.
                        String user = new Gson().toJson(accountUserGet.getData());
                        m_application.saveUserInfoToSharePref(user);
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    Log.i("BBB", "[Failed]" + message);
                    // Status codes 1006 and 4 both lead to tokenInvalid; any other failure is only
                    // logged.
                    if (statusCode == 1006 || statusCode == 4) {
                        tokenInvalid();
                    }
                }
            }, AccountUserGet.class);
        }
    }

    /**
     * Description：获取首页入口信息
     */
    private void getDiscoverItems() {
        // Reads the child info straight from the application, not from m_childInfo. A missing
        // child keeps the id at 0.
        long schoolId = 0;
        if (m_application.getChildInfo() != null) {
            schoolId = m_application.getChildInfo().getSchoolId();
        }
        // A school id of 0 or less sends no request, so the row stays empty.
        if (schoolId > 0) {
            String url = m_application.getApisServerURL() + "/nsm/schools/" + schoolId + "/subfeatures";
            SmartParams params = new SmartParams();
            params.put("apptype", m_application.getAppType());
            // The query sends the application's app type together with a fixed page type of 1.
            params.put("pagetype", 1);
            m_smartclient.get(url, params, new SmartCallback<DiscoverItemResult>() {
                @Override
                public void onSuccess(int statusCode, DiscoverItemResult discoverItemResult) {
                    if (discoverItemResult != null && discoverItemResult.getData() != null) {
                        List<DiscoverItem> dis = discoverItemResult.getData().getItems();
                        // A null or empty item list keeps the previous entries, so an empty reply
                        // never clears the row.
                        if (dis != null && dis.size() > 0) {
                            m_list = dis;
                            // The adapter reads the m_list field on every call, so a full data-set
                            // notification is enough to show the new list.
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    logger.error("failure : " + statusCode + "," + message);
                    // Treats the same two status codes as getUserInfo.
                    if (statusCode == 1006 || statusCode == 4) {
                        tokenInvalid();
                    }
                }
            }, DiscoverItemResult.class, false);
        }
    }

    /**
     * Description：双击返回退出。
     */
    static boolean isExit = false;

    /**
     * Any message clears the flag. The only sender is the delayed message from onKeyDown.
     */
    static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, back pressed at t=0 sets the flag and shows the toast, and the message
            // clears it at t=2000 ms. A second press at t=1500 ms finds the flag set and closes
            // the application, while one at t=2500 ms starts over.
            if (!isExit) {
                isExit = true;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                ViewStack.closeApplication();
            }
        }
        // Returns false for every key, including back, and never calls the superclass.
        return false;
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the avatar registers this listener, so the default case is never reached
                // from this screen.
                case R.id.iv_container_avatar:
                    startActivity(new Intent(ContainerActivity.this, ProfileActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Description：设置头像
     */
    private void showHeadPortrait() {
        m_childInfo = m_application.getChildInfo();
        if (m_childInfo != null) {
            String imgServer = (cc.zuv.lang.StringUtils.NotEmpty(m_childInfo.getStudentAvatar()))
                    ? m_application.getFileURL(m_childInfo.getStudentAvatar(), 1)
                    : "drawable://" + R.mipmap.ic_logon_userlogo;
            imageLoader.displayImage(imgServer, iv_container_avatar, options);
        }
    }

    /**
     * @param requestCode  权限请求的识别码
     * @param permissions  申请的权限
     * @param grantResults 权限允许结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Passing the results to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The toast appears on every denial. The settings dialog appears only when at least one
        // permission has been denied permanently, since the system will no longer ask for it.
        toast("您已拒绝使用部分权限, 打开相关权限才能继续使用。");
        // Condition to show Rationale
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(getString(R.string.string_public_help_text))
                    .setTitle("提示")
                    .build()
                    .show();
        }
    }

    /**
     * Holds no data of its own; every method reads the outer m_list, which must not be null.
     */
    public class RvAdapter extends RecyclerView.Adapter<RvAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(ContainerActivity.this)
                    .inflate(R.layout.item_container, parent, false));
            options_item = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_container_defaul)
                    .showImageForEmptyUri(R.drawable.icon_container_defaul)
                    .showImageOnFail(R.drawable.icon_container_defaul)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // An entry without an icon file maps to the default icon resource.
            String imgServer = ((cc.zuv.lang.StringUtils.NotEmpty(m_list.get(position).getIconfile()))
                    ? m_application.getFileURL(m_list.get(position).getIconfile())
                    : "drawable://" + R.drawable.icon_container_defaul);

            // Items with type 0 or below show the default icon.
            if (m_list.get(position).getType() > 0) {
                imageLoader.displayImage(imgServer, holder.iv_container_image, options_item);
            } else {
                // A null URI makes the loader show the empty-URI image of options_item, which is
                // the same default icon.
                imageLoader.displayImage(null, holder.iv_container_image, options_item);
            }
        }

        @Override
        public int getItemCount() {
            // Reflects whichever list m_list currently references, so it changes only after a
            // successful entries request.
            return m_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView iv_container_image;

            private ViewHolder(View itemView) {
                super(itemView);
                // The view is looked up once per holder and reused on every later bind.
                iv_container_image = (ImageView) itemView.findViewById(R.id.iv_container_image);
            }
        }

    }

}
