/*
 * Video search screen where the user types a keyword and the search button posts it to the video
 * search endpoint. The results fill a RecyclerView, and tapping a row opens PlayVideoActivity with
 * that entry's vid. mList is the one list shared by the adapter, the row click handler and the
 * search callback, and each parsed reply replaces its contents in place. The input field rejects
 * text with characters in the filter's ranges and holds at most 12 characters.
 */
package com.velvalix.myapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.net.bean.BaseBean;
import com.velvalix.myapp.R;
import com.velvalix.myapp.activity.PlayVideoActivity;
import com.velvalix.myapp.adapter.BaseRecycleAdapter;
import com.velvalix.myapp.adapter.SeachRecordAdapter;
import com.velvalix.myapp.base.BaseActivity;
import com.velvalix.myapp.bean.EntitySearListBean;
import com.velvalix.myapp.bean.HomeFineClassBean;
import com.velvalix.myapp.db.DbDao;
import com.velvalix.myapp.network.BeanCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends BaseActivity {




    private EditText met_search;
    private DbDao mDbDao;
    private TextView mtv_deleteAll;
    /**
     * Backing list for mAdapter and the list the row click reads vid from; it is only cleared and
     * refilled, never reassigned, so the adapter and handlers keep seeing the same object.
     */
    private List<HomeFineClassBean> mList = new ArrayList<>();
    private SeachRecordAdapter mAdapter;
    private Button mbtn_serarch;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public int getLayout() {
        return R.layout.seatchview;
    }

    @Override
    protected void getParams(Intent intent) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {

        mDbDao = new DbDao(this);

        mbtn_serarch = findViewById(R.id.btn_serarch);

        met_search = findViewById(R.id.et_search);
        mtv_deleteAll = findViewById(R.id.tv_deleteAll);


        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SeachRecordAdapter(mList, this);
        mRecyclerView.setAdapter(mAdapter);
        // Rejects a whole insertion if any of its characters falls in the pattern's ranges.
        // Returning "" drops the new text and shows a toast, while returning null accepts it
        // unchanged, as InputFilter defines.
        InputFilter emojiFilter = new InputFilter() {
            //输入限制：过滤表情符号
            Pattern pattern = Pattern
                    .compile("[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]");
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                Matcher matcher = pattern.matcher(source);
                if (matcher.find()) {//找到
                    Utils.showToast(SearchActivity.this, "只能输入汉字,英文，数字");
                    return "";
                }
                return null;

            }

        };
        // The character filter runs first, then LengthFilter(12) cuts or drops input so the field
        // never exceeds 12 characters.
        met_search.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(12)});//只能输入12个

        mAdapter.setRvItemOnclickListener(new BaseRecycleAdapter.RvItemOnclickListener() {
            @Override
            public void RvItemOnclick(int position) {
                //  点击了item
                Bundle bundle = new Bundle();
                // position indexes mList, the same list given to the adapter and to setDatas. The
                // screen then finishes, so returning from the player skips this search screen.
                bundle.putString("VID", mList.get(position).vid);//将视频ID传过去
                startActivity(PlayVideoActivity.class, bundle);
                finish();
            }
        });
        //加个点击事件
        mbtn_serarch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is both checked and sent: "  java " searches for "java", and
                // input made only of spaces shows the empty-input toast.
                if (met_search.getText().toString().trim().length() != 0) {
                    getSearchList(met_search.getText().toString().trim());
                } else {
                    Toast.makeText(SearchActivity.this, "请输入内容",Toast.LENGTH_SHORT).show();
                }
            }


        });




    }

    @Override
    public void initData() {

    }


    private void getSearchList(String searContent) {
        RequestPost.init()
                .url("https://edu.example/api/Edu/getVideoListByKey.json")
                .param("title", searContent)

                .callBack(new BeanCallback<EntitySearListBean>(this, true) {
                    @Override
                    public void success(EntitySearListBean bean) {

                        // A null entityList is treated as a parse problem and leaves the earlier
                        // results on screen, while an empty list clears them and says nothing was
                        // found.
                        if (bean.entityList != null) {
                            if (bean.entityList.size() > 0) {
                                mList.clear();
                                mList.addAll(bean.entityList);

                            } else {
                                mList.clear();


                                ToastUtil.showToast("没有查询到数据");
                            }
                            // Runs for both non-empty and empty results, so the list shows the new
                            // mList after every parsed reply.
                            mAdapter.setDatas(mList);
                        } else {
                            ToastUtil.showToast("数据解析异常");
                        }
                    }

                    @Override
                    public void failed(BaseBean bean) {
                        // A failed request only shows a toast, and the results from the previous
                        // search stay.
                        ToastUtil.showToast("视频搜索列表请求失败");
                    }
                });
    }
}
