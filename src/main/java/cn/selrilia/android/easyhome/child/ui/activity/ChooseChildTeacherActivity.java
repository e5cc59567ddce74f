/*
 * Shows the classes of the signed-in user, each as a list row with a nested grid of its students,
 * and logs in as whichever student is tapped. post calls getChildren, which sends GET
 * /nsm/users/{userId}/students. It drops classes that have no class info, are graduated, are
 * flagged laoshiquan or have no students, and gives the rest to the outer adapter. For each row,
 * convert builds a student grid adapter and a click listener. A tap calls getChildToken, which
 * logs in through POST /account/login/student/{id}, stores the resulting ChildInfo and token in
 * the application, and switches to ContainerActivity. rend must run after find, because it sets
 * the adapter on lv_choose_child.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.application.MyKidApplication;
import cn.selrilia.android.easyhome.child.persist.ChildInfo;
import cn.selrilia.android.easyhome.child.persist.Children;
import cn.selrilia.android.easyhome.child.persist.ClassInfo;
import cn.selrilia.android.easyhome.child.persist.Student;
import cn.selrilia.android.easyhome.child.persist.StudentInfo;
import cn.selrilia.android.easyhome.child.response.ChildTokenResult;
import cn.selrilia.android.easyhome.child.response.ChildrenResult;
import cn.selrilia.android.easyhome.child.view.MImageView;

import com.mykidedu.android.common.persist.User;
import com.mykidedu.android.common.smarthttp.SmartCallback;
import com.mykidedu.android.common.smarthttp.SmartClient;
import com.mykidedu.android.common.ui.adapter.ZuvAdapter;
import com.mykidedu.android.common.ui.adapter.ZuvViewHolder;
import com.mykidedu.android.common.ui.utility.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: 切换身份-用户身份选择中切换
 */
public class ChooseChildTeacherActivity extends UBaseActivity{


    /**
     * Application object cast in prev; it supplies the user, the API base URL, avatar file URLs
     * and the storage for the chosen child.
     */
    private MyKidApplication m_application;
    private ListView lv_choose_child;
    private ZuvAdapter<Children> m_adapter;
    /**
     * Backing list for the outer adapter, one entry per class; it is replaced through replaceAll
     * after the filtered response arrives.
     */
    private ArrayList<Children> m_list;
    /**
     * One client is shared by the class list request and the student login request.
     */
    private SmartClient m_smartclient;
    /**
     * Shared by every student cell in every row: the default user logo is shown while loading, for
     * an empty URI and on failure, with memory and disk caching.
     */
    private DisplayImageOptions options;
    private Logger logger = LoggerFactory.getLogger(ChooseChildTeacherActivity.class);

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        this.init(R.layout.activity_choosechild_teacher);

        this.m_application = (MyKidApplication)getApplication();
        this.m_smartclient = new SmartClient(this.m_application);

    }

    @Override
    public void find() {
        lv_choose_child = (ListView) findViewById(R.id.lv_choose_child);
    }

    /**
     * Nothing is bound here because each row's grid gets its own click listener in the outer
     * adapter's convert.
     */
    @Override
    public void bind() {


    }


    @Override
    public void rend() {

        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_logon_userlogo)
                .showImageForEmptyUri(R.mipmap.ic_logon_userlogo)
                .showImageOnFail(R.mipmap.ic_logon_userlogo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        m_list = new ArrayList<Children>();
        // Outer adapter: each row shows one class name above a grid of that class's students.
        this.m_adapter = new ZuvAdapter<Children>(this, m_list, R.layout.item_choosechild_teacher) {
            @Override
            public void convert(ZuvViewHolder helper, final Children item, int position) {

                // A missing class name is shown as empty text.
                helper.setText(R.id.tv_choosechild_teacher, item.getClassinfo() != null && StringUtils.NotEmpty(item.getClassinfo().getClassname())
                        ? item.getClassinfo().getClassname() : "");

                // A row whose student list is null gets only its class name; no grid adapter or
                // click listener is set for it here.
                if(item.getStudents() != null){
                    List<Student> students = item.getStudents();
                    // A fresh student adapter is built on every convert call and is backed by that
                    // class's own student list, so a tap resolves against the row it came from.
                    ZuvAdapter<Student> g_adapter =  new ZuvAdapter<Student>(ChooseChildTeacherActivity.this, students, R.layout.item_gv_choosechild_teacher) {
                        @Override
                        public void convert(ZuvViewHolder helper, Student item, int position) {
                            MImageView imageView = (MImageView) helper.getView(R.id.iv_student_avatar);
                            imageView.setRatio(1.0f);
                            String filename = "";
                            if(StringUtils.NotEmpty(item.getHeadfile())){
                                filename = m_application.getFileURL(item.getHeadfile(), 1);
                            }else{
                                filename = "drawable://" + R.mipmap.ic_logon_userlogo;
                            }
                            helper.setImageResource(R.id.iv_student_avatar,filename, options);
                              // Students use getRealname, and a blank name is shown as empty text.
                              helper.setText(R.id.tv_student_name, (StringUtils.NotEmpty(item.getRealname())?item.getRealname():""));
                        }
                    };

                    helper.setGridViewAdapter(R.id.gv_choosechild_teacher, g_adapter);
                    helper.setViewOnItemClickListener(R.id.gv_choosechild_teacher, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                            // The inner grid's adapter returns the Student at this position, and
                            // its student id is used for the login.
                            Object object = adapterView.getItemAtPosition(position);
                            if (object != null) {

                                Student student = (Student) object;
                                getChildToken(student.getStudentid());
                            }
                        }
                    });
                }
            }
        };

        this.lv_choose_child.setAdapter(this.m_adapter);
    }




    /**
     * 完成数据获取等功能
     */
    @Override
    public void post() {
      // Starts the network load; the list fills later in the SmartCallback.
      this.getChildren();
    }

    @Override
    public void destroy() {}


    private void getChildren() {

        // A local variable, read again on every call; a null user means no request is sent and the
        // list stays empty.
        User m_user = m_application.getUser_2();
        if (m_user != null) {
            String url = this.m_application.getApisServerURL() + "/nsm/users/" + m_user.getUserId() + "/students";

            this.m_smartclient.get(url, new SmartCallback<ChildrenResult>() {
                @Override
                public void onSuccess(int statusCode, ChildrenResult result) {
                    // If the result, its data or its class list is null, nothing changes on
                    // screen.
                    if (result != null && result.getData() != null && result.getData().getClasses() != null) {
                        List<Children> list = result.getData().getClasses();

                        //没有班级信息、已毕业、老师圈或没有学生的班级过滤掉
                        for(Iterator<Children> it = list.iterator();it.hasNext();){

                            // Removal goes through the iterator so the list can shrink during
                            // traversal without a ConcurrentModificationException. Example:
                            // classes A (graduated), B (3 students) and C (0 students) leave only
                            // B. A null entry skips the check and stays in the list.
                            Children children = it.next();
                            if(children != null){
                                ClassInfo classInfo = children.getClassinfo();
                                List<Student> students = children.getStudents();
                                if(classInfo == null || classInfo.isGraduated() ||  classInfo.isLaoshiquan() || students == null || students.size() == 0)
                                    it.remove();
                            }
                        }

                        // The filtered list is applied even when it is empty, so a user with no
                        // qualifying classes ends up with an empty list.
                        m_adapter.replaceAll(list);
                        m_adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    logger.error("NsmUsersBabysGet failure : "+ statusCode+","+message);
                    // Only status 1006 or 0x04 hands off to tokenInvalid; other failures are only
                    // logged.
                    if(statusCode == 1006 || statusCode == 0x04){
                        tokenInvalid();
                    }
                }
            },ChildrenResult.class);
        }
    }


    private void getChildToken(long studentId) {
        // A student id of 0 sends nothing, so the tap has no effect.
        if (studentId != 0) {
            String url = this.m_application.getApisServerURL() + "/account/login/student/" + studentId;
            this.m_smartclient.post(url,new SmartCallback<ChildTokenResult>() {
                @Override
                public void onSuccess(int statusCode, ChildTokenResult result) {
                    if (result != null && result.getData() != null) {
                        ChildTokenResult.Data data = result.getData();
                        if (data != null) {

                            long userId = data.getUserid();
                            // A missing access token is stored as an empty string; the expiry is
                            // stored together with it in setToken.
                            String token = StringUtils.NotEmpty(data.getAccesstoken())?data.getAccesstoken() : "";
                            long expireTime = data.getExpiretime();
                            StudentInfo studentInf = result.getData().getStudentinfo();
                            ChildInfo childInfo = new ChildInfo();
                            // Without studentinfo the ChildInfo keeps its default school, grade,
                            // class and student fields, and only user id, token and expiry are
                            // filled.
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

                            // Starts only after the child info and token are saved. SINGLE_TOP
                            // reuses a container already on top, and finish removes this chooser
                            // so back does not return to it.
                            Intent intent_container = new Intent(ChooseChildTeacherActivity.this, ContainerActivity.class);
                            intent_container.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent_container);
                            finish();

                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    // A failed login is only logged; the screen stays open so another student can
                    // be tapped.
                    logger.error("GetChildToken failure : " + statusCode + "," + message);
                }
            },ChildTokenResult.class);
        }
    }
}
