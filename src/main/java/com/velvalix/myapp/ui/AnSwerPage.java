/*
 * Runs a post-video quiz as two chains of network requests sent one after another. initData
 * fetches the video detail for "VID" and collects its question ids. loadQuestion then fetches the
 * questions in order, and addQuestion appends a title, a RadioGroup and a hidden result view for
 * each. Submit is enabled only after the last question loads. submit checks that every question
 * has an answer, then submitAnswer posts the answers one at a time, fills each result view, and
 * finally shows the total and disables every option.
 */
package com.velvalix.myapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtemex.utils.JsonUtil;
import com.obtemex.utils.ToastUtil;
import com.obtemex.utils.net.bean.BaseBean;
import com.velvalix.myapp.R;
import com.velvalix.myapp.base.BaseActivity;
import com.velvalix.myapp.bean.ChoseState;
import com.velvalix.myapp.bean.Exam;
import com.velvalix.myapp.bean.State;
import com.velvalix.myapp.bean.VedioBean;
import com.velvalix.myapp.constant.Constants;
import com.velvalix.myapp.network.BeanCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.network.StrCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频的课后检测（参数 "VID"）：取视频的题目编号，逐题载入题目与选项，选完后逐题提交，显示对错与答对题数。
 * 提交的答案为所选项的下标（State.getAnswer()，A 为 "0"）。
 */
public class AnSwerPage extends BaseActivity {
    private String vid;
    private LinearLayout llQuestions;
    private TextView tvResult;
    private Button btnSubmit;

    /**
     * The four lists share an index: entry i of each belongs to question i. This holds because
     * questions are added strictly in order, one request at a time.
     */
    private final List<String> questionIds = new ArrayList<>();
    private final List<ChoseState> states = new ArrayList<>();
    private final List<RadioGroup> groups = new ArrayList<>();
    private final List<TextView> results = new ArrayList<>();

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            vid = parms.getString("VID");
        }
    }

    @Override
    protected void getParams(Intent intent) {
        setSteepStatusBar(false);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_answer;
    }

    @Override
    public String pageTitle() {
        return "课后检测";
    }

    @Override
    public void initView() {
        setBlueTheme();
        llQuestions = findViewById(R.id.llQuestions);
        tvResult = findViewById(R.id.tvResult);
        btnSubmit = findViewById(R.id.btnSubmit);
        // Stays disabled until loadQuestion has added every question, so submit never works on a
        // partial states list.
        btnSubmit.setEnabled(false);
        btnSubmit.setOnClickListener(v -> submit());
    }

    @Override
    public void initData() {
        RequestPost.init()
                .url(Constants.URL_VEDIO_DETAIL)
                .param("vid", vid)
                .callBack(new BeanCallback<VedioBean>(this, true) {
                    @Override
                    public void success(@NonNull VedioBean bean) {
                        // A missing or empty exam list ends here, so Submit stays disabled for the
                        // life of the page.
                        if (bean.examInfoList == null || bean.examInfoList.obj == null || bean.examInfoList.obj.isEmpty()) {
                            ToastUtil.showToast("暂时还没有检测题目");
                            return;
                        }
                        for (Exam exam : bean.examInfoList.obj) {
                            questionIds.add(exam.questionId);
                        }
                        loadQuestion(0);
                    }
                });
    }

    /**
     * 按顺序载入第 index 题，全部载入后才能提交
     */
    private void loadQuestion(int index) {
        // Stops the chain once the user has left, so a late callback adds no views and sends no
        // further requests.
        if (isFinishing()) return;
        if (index >= questionIds.size()) {
            btnSubmit.setEnabled(true);
            return;
        }
        RequestPost.init()
                .url(Constants.URL_UEXAMINFOBYID)
                .param("questionId", questionIds.get(index))
                .callBack(new StrCallback(this, true) {
                    @Override
                    public void success(String content) {
                        addQuestion(index, JsonUtil.toJSONObj(content));
                        // The next request is sent only from this success callback. This keeps the
                        // on-screen order equal to questionIds, and a failed request leaves
                        // loading stopped with Submit still disabled.
                        loadQuestion(index + 1);
                    }
                });
    }

    private void addQuestion(int index, JSONObject jo) {
        // Every question starts as NOANSWER, which submit treats as unanswered.
        ChoseState state = new ChoseState(jo.getString("title"), State.NOANSWER);
        states.add(state);

        TextView tvTitle = new TextView(this);
        tvTitle.setText((index + 1) + ". " + state.getLittle_title());
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setTextSize(16);
        tvTitle.setPadding(0, 20, 0, 10);
        llQuestions.addView(tvTitle);

        RadioGroup group = new RadioGroup(this);
        JSONArray options = jo.getJSONArray("options");
        if (options != null) {
            // The bound i + 1 < State.values().length drops options that have no lettered State.
            // If State held NOANSWER, A, B, C and D, at most four options would show.
            for (int i = 0; i < options.size() && i + 1 < State.values().length; i++) {
                RadioButton rb = new RadioButton(this);
                // RadioGroup reports the selection by view id, so each button needs a generated
                // id, while its position is kept in the tag. For example, the third option gets
                // tag 2 and the label name of State.values()[3].
                rb.setId(View.generateViewId());
                rb.setTag(i);
                rb.setText(State.values()[i + 1].name() + ". " + options.getString(i));
                group.addView(rb);
            }
        }
        group.setOnCheckedChangeListener((g, checkedId) -> {
            RadioButton rb = g.findViewById(checkedId);
            if (rb != null) {
                // State.values()[0] 是 NOANSWER，A 从 1 开始
                state.setState(State.values()[(int) rb.getTag() + 1]);
            }
        });
        groups.add(group);
        llQuestions.addView(group);

        TextView tvAnswer = new TextView(this);
        // Stays hidden until submitAnswer writes this question's verdict into it.
        tvAnswer.setVisibility(View.GONE);
        results.add(tvAnswer);
        llQuestions.addView(tvAnswer);
    }

    private void submit() {
        for (ChoseState state : states) {
            // A single unanswered question blocks the whole submission before any request is sent.
            if (state.getState() == State.NOANSWER) {
                ToastUtil.showToast("请完成所有题目");
                return;
            }
        }
        // Disabling the button stops a second tap from starting a parallel submit chain; it is
        // enabled again only when a submit request fails.
        btnSubmit.setEnabled(false);
        submitAnswer(0, 0);
    }

    /**
     * 逐题提交，right 为已答对的题数；提交完显示总结果
     */
    private void submitAnswer(int index, int right) {
        if (isFinishing()) return;
        // Runs after the last answer. For example, 5 questions with 3 correct show totals of 5 and
        // 3. Options are disabled one child at a time because disabling a RadioGroup does not
        // disable its buttons.
        if (index >= states.size()) {
            tvResult.setText("共" + states.size() + "题，答对" + right + "题");
            tvResult.setVisibility(View.VISIBLE);
            for (RadioGroup group : groups) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    group.getChildAt(i).setEnabled(false);
                }
            }
            return;
        }
        ChoseState state = states.get(index);
        // The answer sent is getAnswer() of the chosen State, which is the option's index as a
        // string.
        RequestPost.init()
                .url(Constants.URL_UPDEXAMINFO)
                .param("questionId", questionIds.get(index))
                .param("answer", state.getState().getAnswer())
                .callBack(new StrCallback(this, true) {
                    @Override
                    public void success(String content) {
                        JSONObject jo = JsonUtil.toJSONObj(content);
                        boolean correct = jo.getBooleanValue("correct");
                        state.setCurrentCorrect(correct);
                        String answer = jo.getString("answer");
                        // The server's answer string is mapped back to a State with State.getValue
                        // and shown by its name; an empty answer leaves the text after the colon
                        // blank.
                        String text = correct ? "回答正确"
                                : "回答错误，正确答案：" + (TextUtils.isEmpty(answer) ? "" : State.getValue(answer).name());
                        String analysis = jo.getString("analysis");
                        if (!TextUtils.isEmpty(analysis)) {
                            text = text + "\n解析：" + analysis;
                        }
                        TextView tv = results.get(index);
                        tv.setText(text);
                        tv.setTextColor(correct ? Color.parseColor("#44C77B") : Color.parseColor("#D73F34"));
                        tv.setVisibility(View.VISIBLE);
                        // The right count is carried through the recursion: after answers that are
                        // correct, wrong and correct, the next call gets right = 2.
                        submitAnswer(index + 1, right + (correct ? 1 : 0));
                    }

                    @Override
                    public void failed(BaseBean bean) {
                        // A retry restarts submitAnswer at index 0, so answers already sent are
                        // posted again and their result views are rewritten.
                        super.failed(bean);
                        // 提交中断时可再次提交
                        btnSubmit.setEnabled(true);
                    }
                });
    }
}
