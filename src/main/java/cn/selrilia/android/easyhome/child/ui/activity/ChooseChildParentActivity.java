/*
 * Shows the signed-in user's babies in a grid of avatars and names, and when one is tapped it logs
 * in as that student and moves on to ContainerActivity. post calls getChildren, which sends GET
 * /nsm/users/{userId}/babys for the user from getUser_2 and copies the returned items into the
 * adapter. A tap passes the item's student id to getChildToken, which sends POST
 * /account/login/student/{id}. It builds a ChildInfo from the reply, saves it to the database and
 * to application state together with the token, then opens the container and finishes. find must
 * run before bind and rend, since both use gv_choose_child, and rend must build m_adapter before
 * the list callback fills it.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.zuv.android.wspace.widget.multiplelinesgridview.MultipleLinesGridView;

import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.application.MyKidApplication;
import cn.selrilia.android.easyhome.child.persist.ChildInfo;
import cn.selrilia.android.easyhome.child.persist.StudentInfo;
import cn.selrilia.android.easyhome.child.response.ChildTokenResult;
import cn.selrilia.android.easyhome.child.view.MImageView;

import com.mykidedu.android.common.persist.User;
import com.mykidedu.android.common.response.impl.NsmUsersBabysGet;
import com.mykidedu.android.common.smarthttp.SmartCallback;
import com.mykidedu.android.common.smarthttp.SmartClient;
import com.mykidedu.android.common.ui.adapter.ZuvAdapter;
import com.mykidedu.android.common.ui.adapter.ZuvViewHolder;
import com.mykidedu.android.common.ui.utility.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: 切换身份-用户身份选择中切换
 */
public class ChooseChildParentActivity extends UBaseActivity {

    /**
     * Application object cast in prev; it supplies the user, the API base URL, avatar file URLs
     * and the storage for the chosen child.
     */
    private MyKidApplication m_application;
    /**
     * Set each time getChildren runs; if it is null no request is sent and the grid stays empty.
     */
    private User m_user;
    /**
     * One client is shared by the list request and the student login request.
     */
    private SmartClient m_smartclient;
    private MultipleLinesGridView gv_choose_child;


    /**
     * Shared by every grid cell: the default user logo is shown while loading, for an empty URI
     * and on failure, and loaded avatars are cached in memory and on disk.
     */
    private DisplayImageOptions options;
    private ImageLoader imageloader;
    /**
     * Backing list handed to the adapter in rend; its contents are swapped through the adapter's
     * replaceAll once the request succeeds.
     */
    private List<NsmUsersBabysGet.Item> m_List;
    private ZuvAdapter<NsmUsersBabysGet.Item> m_adapter;
    private static final Logger logger = LoggerFactory.getLogger(ChooseChildParentActivity.class);
    private long lastBabyId = 0;



    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        this.init(R.layout.activity_choosechild_parent);

        this.m_application = (MyKidApplication) getApplication();
        this.m_smartclient = new SmartClient(this.m_application);
    }

    @Override
    public void find() {
        gv_choose_child = (MultipleLinesGridView) findViewById(R.id.gv_choose_child);
    }

    @Override
    public void bind() {
        // A tapped cell logs in as that baby's student; the back text in the title bar finishes
        // this screen through listener.
        gv_choose_child.setOnItemClickListener(onItemClickListener);
        setLeftTitle(getString(R.string.label_action_mainbar_back), listener);
    }

    @Override
    public void rend() {

        this.imageloader = ImageLoader.getInstance();
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_logon_userlogo)
                .showImageForEmptyUri(R.mipmap.ic_logon_userlogo)
                .showImageOnFail(R.mipmap.ic_logon_userlogo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        this.m_List  = new ArrayList<NsmUsersBabysGet.Item>();
        // Each cell shows the baby's avatar and name; a blank or missing name is shown as empty
        // text rather than null.
        this.m_adapter = new ZuvAdapter<NsmUsersBabysGet.Item>(this, m_List, R.layout.item_gv_choosechild_teacher) {
            @Override
            public void convert(ZuvViewHolder helper, NsmUsersBabysGet.Item item, int position) {

                MImageView imageView = (MImageView) helper.getView(R.id.iv_student_avatar);
                imageView.setRatio(1.0f);
                String filename = "";
                if(StringUtils.NotEmpty(item.getHeadfile())){
                    filename = m_application.getFileURL(item.getHeadfile(), 1);
                }else{
                    filename = "drawable://" + R.mipmap.ic_logon_userlogo;
                }
                helper.setImageResource(R.id.iv_student_avatar,filename, options);
                helper.setText(R.id.tv_student_name, (StringUtils.NotEmpty(item.getBabyname())?item.getBabyname():""));
            }
        };

        // The adapter starts over an empty list, so the grid is blank until the request in post
        // returns.
        this.gv_choose_child.setAdapter(this.m_adapter);
    }




    /**
     * 完成数据获取等功能
     */
    @Override
    public void post() {

        // Starts the network load; results arrive later in the SmartCallback.
        this.getChildren();
    }

    @Override
    public void destroy() {
        logger.info("destroy");
    }




    private void getChildren() {

        this.m_user = m_application.getUser_2();
        if(this.m_user != null){
            String url = this.m_application.getApisServerURL()+"/nsm/users/"+this.m_user.getUserId()+"/babys";

            this.m_smartclient.get(url, new SmartCallback<NsmUsersBabysGet>() {
                @Override
                public void onSuccess(int statusCode, NsmUsersBabysGet result) {
                    // A null or empty baby list leaves the adapter untouched, so whatever it held
                    // before, at first nothing, stays on screen.
                    if (result.getData() != null) {
                        List<NsmUsersBabysGet.Item> items = result.getData().getBabys();
                        if (items != null && items.size() > 0) {
                            m_adapter.replaceAll(items);
                            m_adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    logger.error("NsmUsersBabysGet failure : " + statusCode+","+message);
                    // Only status 1006 or 0x04 hands off to tokenInvalid; any other failure is
                    // just logged and the grid keeps its contents.
                    if(statusCode == 1006 || statusCode == 0x04){
                        tokenInvalid();
                    }
                }
            }, NsmUsersBabysGet.class);
        }
    }


    private void getChildToken(long studentId) {
        // A student id of 0 means the item has no student, so nothing is sent and the tap does
        // nothing.
        if (studentId != 0) {
            String url = this.m_application.getApisServerURL() + "/account/login/student/" + studentId;
            this.m_smartclient.post(url,new SmartCallback<ChildTokenResult>() {
                @Override
                public void onSuccess(int statusCode, ChildTokenResult result) {
                    if (result != null && result.getData() != null) {
                        ChildTokenResult.Data data = result.getData();
                        if (data != null) {

                            long userId = data.getUserid();
                            // A missing access token is stored as an empty string rather than
                            // null.
                            String token = StringUtils.NotEmpty(data.getAccesstoken())?data.getAccesstoken() : "";
                            long expireTime = data.getExpiretime();
                            StudentInfo studentInf = result.getData().getStudentinfo();
                            ChildInfo childInfo = new ChildInfo();
                            // Without studentinfo the ChildInfo keeps its default school, grade,
                            // class and student fields; only user id, token and expiry are set
                            // below.
                            if(studentInf != null){
                                childInfo.setSchoolId(studentInf.getSchoolid());
                                childInfo.setSchoolName(StringUtils.NotEmpty(studentInf.getSchoolname())?studentInf.getSchoolname(): "");
                                childInfo.setGradeId(studentInf.getGradeid());
                                childInfo.setGradeName(StringUtils.NotEmpty(studentInf.getGradename())?studentInf.getGradename(): "");
                                childInfo.setClassId(studentInf.getClassid());
                                childInfo.setClassName(StringUtils.NotEmpty(studentInf.getClassname())?studentInf.getClassname(): "");
                                childInfo.setStudentId(studentInf.getStudentid());
                                childInfo.setStudentName(StringUtils.NotEmpty(studentInf.getStudentname())?studentInf.getStudentname(): "");
                                childInfo.setStudentAvatar(StringUtils.NotEmpty(studentInf.getHeadfile())?studentInf.getHeadfile():"");
                            }
                            childInfo.setUserId(userId);
                            childInfo.setToken(token);
                            childInfo.setExpireTime(expireTime);

                            //保存最后选择的宝贝到数据库
                            m_application.saveDBChildInfo(childInfo);
                            //保存孩子信息到共享数据
                            m_application.setChildInfo(childInfo);
                            //保存孩子token到共享数据, 正式调用服务端接口之后的token
                            m_application.setToken(token, expireTime);

                            // Runs only after the child and token are stored, so the container
                            // starts with the new identity. FLAG_ACTIVITY_SINGLE_TOP delivers the
                            // intent to a container already on top instead of stacking a second
                            // one, and finish drops this chooser from the back stack.
                            Intent intent_container = new Intent(ChooseChildParentActivity.this, ContainerActivity.class);
                            intent_container.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent_container);
                            finish();

                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    // A failed login is only logged; the user stays on this screen and can tap
                    // again.
                    logger.error("GetChildToken failure : " + statusCode + "," + message);
                }
            },ChildTokenResult.class);
        }
    }

    /**
     * Title bar click handler; only the left text id closes the screen, and any other id is
     * ignored.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){

                case R.id.main_title_bar_left_txt:  //返回
                    ChooseChildParentActivity.this.finish();
                    break;
                default:break;
            }
        }

    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The grid's adapter returns the NsmUsersBabysGet.Item at this position; its student
            // id, not a baby id, is what getChildToken logs in with.
            Object object = parent.getItemAtPosition(position);
            if (object != null) {

                final NsmUsersBabysGet.Item item = (NsmUsersBabysGet.Item) object;
                getChildToken(item.getStudentid());
            }
        }
    };


}
