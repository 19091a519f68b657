/*
 * Walks the user through a self-check questionnaire inside one container layout, swapping which
 * widget is shown instead of opening new screens. Only the judge widget is shown at first, and its
 * choice leads to the option list, to the date form or to the ok widget. The date form leads to
 * the ok widget, and the ok widget leads to the option list. The option list steps through the
 * questions with the bottom bar's previous and next buttons, using questionIndex as the shared
 * cursor, and each selection is stored on the matching Question. On the last question, next scores
 * the whole list with BusniessLogic and replaces everything with the result widget, whose click
 * closes the screen.
 */
package slbw.com.goldenleaf.view.activity.selfdiagnosis;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.model.Question;
import slbw.com.goldenleaf.util.QuestionUtil;
import slbw.com.goldenleaf.util.diagnosis.BusniessLogic;
import slbw.com.goldenleaf.view.activity.BaseActivity;
import slbw.com.goldenleaf.view.widget.NavBar;
import slbw.com.goldenleaf.view.widget.dialog.DatePick;
import slbw.com.goldenleaf.view.widget.question.XDate;
import slbw.com.goldenleaf.view.widget.question.XJudge;
import slbw.com.goldenleaf.view.widget.question.XOk;
import slbw.com.goldenleaf.view.widget.question.XOption;
import slbw.com.goldenleaf.view.widget.question.XResult;

public class SelfDiagnosisActivity extends BaseActivity {

    private NavBar navBar;
    private LinearLayout container;
    private XJudge judge;
    private XOk ok;
    private XDate date;
    private XOption option;
    private RelativeLayout bottomBar;
    private Button pre;
    private Button next;
    private XResult result;

    private List<Question> questions;
    /**
     * Cursor into questions, shared by the judge, ok, previous, next and item listeners; it stays
     * between 0 and size minus one because previous only decrements above zero and next only
     * increments below the last index.
     */
    private int questionIndex = 0;
    private RelativeLayout rlHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_diagnosis);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.navBar);
        navBar.showLeft(true);
        navBar.setTitle("自我诊断");

        container = (LinearLayout) findViewById(R.id.container);
        // Only the judge widget is attached at start; the date, ok, option and result widgets are
        // built here but added to the container later by the listeners.
        judge = new XJudge(this);
        container.addView(judge);

        date = new XDate(this);
        ok = new XOk(this);
        option = new XOption(this);

        bottomBar = (RelativeLayout) findViewById(R.id.bottomContainer);

        pre = (Button) findViewById(R.id.pre);
        next = (Button) findViewById(R.id.next);

        result = new XResult(this);

        rlHint = (RelativeLayout) findViewById(R.id.rlHint);
    }

    private void initData() {
        questions = QuestionUtil.getQuestions();
    }

    private void initListener() {
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        judge.setOnJudgeClickListener(new XJudge.OnJudgeClickListener() {
            @Override
            public void OnJudgeClick(int type) {
                // Clearing first keeps a single step in the container at a time, and the hint is
                // hidden once any choice is made.
                container.removeAllViews();
                rlHint.setVisibility(View.INVISIBLE);
                // Type 2 shows the ok widget in its false state, type 1 goes straight to the
                // questions with the bottom bar shown, and type 0 shows the date form; any other
                // value leaves the container empty.
                if (type == 2) {
                    ok.setOK(false);
                    container.addView(ok);
                } else if (type == 1) {//当前未被记住
                    bottomBar.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    container.addView(option, lp);
                    option.setData(questions.get(questionIndex), questionIndex);
                } else if (type == 0) {//当前记得
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    container.addView(date, lp);
                }
            }
        });

        date.setSubmitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three date fields must be non-empty before submit; only then is the ok
                // widget shown, in its true state.
                if (!TextUtils.isEmpty(date.getText(0)) && !TextUtils.isEmpty(date.getText(1)) && !TextUtils.isEmpty(date.getText(2))) {
                    container.removeAllViews();
                    ok.setOK(true);
                    container.addView(ok);
                } else {
                    showToast("请完善日期后再提交");
                }
            }
        });

        date.setOnXDateClickListener(new XDate.OnXDateClickListener() {
            @Override
            public void onClick(final int index) {
                DatePick datePick = new DatePick(SelfDiagnosisActivity.this);
                datePick.setOnDatePickerListener(new DatePick.DatePickerListener() {

                    @Override
                    public void onDatePick(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Writes the picked value into the field whose index the date widget
                        // reported; one is added to the month because Android's date picker counts
                        // months from zero, so month index 0 is shown as 1.
                        date.setText(index, year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                    }
                });
                datePick.show();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeAllViews();
                // Both outcomes lead to the same step: the bottom bar appears and the option list
                // opens on the question under the cursor.
                if (ok.isOk()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    container.addView(option, lp);
                    option.setData(questions.get(questionIndex), questionIndex);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    container.addView(option, lp);
                    option.setData(questions.get(questionIndex), questionIndex);
                }
            }
        });

        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questions != null) {
                    // Going back is ignored on the first question; otherwise the cursor steps back
                    // and the option list reloads that question.
                    if (questionIndex > 0) {
                        questionIndex--;
                        option.setData(questions.get(questionIndex), questionIndex);

                        // Sets the next button's label for the new position, giving it the
                        // ordinary label once the cursor has left the last question.
                        if (questionIndex == questions.size() - 1) {
                            next.setText("提交");
                        } else {
                            next.setText("下一题");
                        }
                    }
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!option.isDone()) {
                    showToast("请选择一项！");
                } else {
                    if (questions != null) {
                        // With five questions the cursor moves from 0 to 4; reaching index 4
                        // relabels the button as submit, and a further click at index 4 takes the
                        // branch below that scores the answers.
                        if (questionIndex < questions.size() - 1) {
                            questionIndex++;
                            option.setData(questions.get(questionIndex), questionIndex);
                            if (questionIndex == questions.size() - 1) {
                                next.setText("提交");
                            }
                        } else if (questionIndex == questions.size() - 1) {
                            container.removeAllViews();
                            // Scores the list from the answers stored on each Question, maps the
                            // level to its text and shows the result with the bottom bar hidden,
                            // so no further navigation is offered.
                            int type = BusniessLogic.analysisResult(questions);
                            result.setData(getResultString(type), type);
                            container.addView(result);
                            bottomBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });

        option.setOnItemClickListener(new XOption.OnItemsSelectListener() {
            @Override
            public void onItemClick(int index) {
                // Marks the choice in the widget and records the tapped index as the answer of the
                // question under the cursor.
                option.select(index);
                questions.get(questionIndex).setAnswer(index);
            }
        });

        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取结果描述
     */
    private String getResultString(int type) {
        // Starts from the mid-level text, so a type that matches none of the cases below also
        // returns the mid-level description.
        String result = getString(R.string.result_type_mid_level);
        switch (type) {
            case BusniessLogic.HEALTHY_LEVEL://正常
                result = getString(R.string.result_type_healthy);
                break;
            case BusniessLogic.LITTLE_LEVEL://有点
                result = getString(R.string.result_type_little_level);
                break;
            case BusniessLogic.LITTLE_LEVEL_2://有点有点
                result = getString(R.string.result_type_little_level_2);
                break;
            case BusniessLogic.MID_LEVEL://中度
                result = getString(R.string.result_type_mid_level);
                break;
            case BusniessLogic.BAD_LEVEL://很严重
                result = getString(R.string.result_type_bad_level);
                break;
        }
        return result;
    }
}
