/*
 * Exercises the self-diagnosis questionnaire: the opening judge question with three answers, the
 * three-date form, the twelve symptom questions with next and previous navigation, and the result
 * screen. The scoring function BusniessLogic.analysisResult is also tested on its own. The
 * activity shows one question widget at a time as the first child of its container, so shown, row
 * and pickDate always read the current screen. An option widget has three rows in an inner
 * container plus a bottom text that acts as the fourth answer, which row maps to index 3.
 */
package slbw.com.goldenleaf.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import slbw.com.goldenleaf.AppTestBase;
import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.model.Question;
import slbw.com.goldenleaf.util.diagnosis.BusniessLogic;
import slbw.com.goldenleaf.view.activity.HomeActivity;
import slbw.com.goldenleaf.view.activity.selfdiagnosis.SelfDiagnosisActivity;
import slbw.com.goldenleaf.view.widget.question.XDate;
import slbw.com.goldenleaf.view.widget.question.XOk;
import slbw.com.goldenleaf.view.widget.question.XOption;
import slbw.com.goldenleaf.view.widget.question.XResult;

public class SelfDiagnosisTest extends AppTestBase {

	private static View shown(Activity act) {
		return ((ViewGroup) act.findViewById(R.id.container)).getChildAt(0);
	}

	private static View row(Activity act, int index) {
		View option = shown(act);
		// Indexes 0 to 2 are rows of the option's inner container, and index 3 is its bottomText.
		return index == 3 ? option.findViewById(R.id.bottomText) : ((ViewGroup) option.findViewById(R.id.container)).getChildAt(index);
	}

	private static void pickDate(Activity act, int field, int year, int month, int day) {
		// Field 0, 1 or 2 picks text1, text2 or text3; clicking one opens a DatePickerDialog, and
		// its positive button writes the date back.
		TextView view = shown(act).findViewById(new int[]{R.id.text1, R.id.text2, R.id.text3}[field]);
		view.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based as in DatePicker, so (2024, 2, 5) is shown as 2024/3/5.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The text is set from the dialog callback, so a non-empty text confirms the date arrived.
		waitFor(() -> view.length() > 0);
	}

	@Test
	public void patientAnswersTheQuestionnaireFromHome() {
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.btnDiagonsis).performClick();
		// The self-diagnosis button makes a guest log in first; once logged in as patient, the
		// questionnaire opens.
		logIn(home, "patient");
		SelfDiagnosisActivity act = follow(home, SelfDiagnosisActivity.class);
		act.findViewById(R.id.tv_judge_right).performClick();
		for (int i = 0; i < 3; i++) {
			// The dates 2024/3/5, 3/6 and 3/7 are one day apart, which the form judges as an
			// irregular cycle.
			pickDate(act, i, 2024, 2, 5 + i);
		}
		assertEquals("2024/3/5", text(shown(act), R.id.text1));
		shown(act).findViewById(R.id.submit).performClick();
		assertEquals("您的月经周期不正常", text(shown(act), R.id.text));
		assertEquals("继续自我诊断", text(shown(act), R.id.ok));
		shown(act).findViewById(R.id.ok).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.bottomContainer).getVisibility());
		Button next = act.findViewById(R.id.next);
		String[] titles = {"潮热出汗", "失眠", "烦躁易怒", "忧郁", "性交痛", "骨关节痛", "眩晕", "乏力", "头痛", "皮肤蚊行感", "泌尿系统症状", "心悸"};
		// Every question is answered with row 3, the bottom answer; twelve of those give the
		// severe result with five stars.
		for (int q = 0; q < 12; q++) {
			assertEquals((q + 1) + ". " + titles[q], text(shown(act), R.id.textView42));
			// On the last question the next button reads submit.
			assertEquals(q == 11 ? "提交" : "下一题", next.getText().toString());
			row(act, 3).performClick();
			next.performClick();
		}
		XResult result = (XResult) shown(act);
		assertEquals("您的更年期症状严重。", text(result, R.id.text));
		assertEquals(5f, ((RatingBar) result.findViewById(R.id.ratingBar)).getRating(), 0f);
		// The navigation bar is hidden on the result screen, and its ok button finishes the
		// activity.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.bottomContainer).getVisibility());
		result.findViewById(R.id.ok).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void otherJudgeAnswersLeadToOkOrStraightToQuestions() {
		SelfDiagnosisActivity act = open(SelfDiagnosisActivity.class);
		// The wrong judge answer skips the date form and goes to an ok screen saying the cycle is
		// normal, with the second info line gone.
		act.findViewById(R.id.tv_judge_wrong).performClick();
		assertTrue(shown(act) instanceof XOk);
		assertEquals("您的月经周期正常", text(shown(act), R.id.text));
		assertEquals(View.GONE, shown(act).findViewById(R.id.infoText2).getVisibility());
		shown(act).findViewById(R.id.ok).performClick();
		assertEquals("1. 潮热出汗", text(shown(act), R.id.textView42));

		act = open(SelfDiagnosisActivity.class);
		// The middle answer goes straight to the first question, hiding the hint and showing the
		// navigation bar.
		act.findViewById(R.id.tv_judge_middle).performClick();
		assertEquals(View.INVISIBLE, act.findViewById(R.id.rlHint).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.bottomContainer).getVisibility());
		assertEquals("1. 潮热出汗", text(shown(act), R.id.textView42));
	}

	@Test
	public void dateFormSubmitsOnlyWithAllThreeDates() {
		SelfDiagnosisActivity act = open(SelfDiagnosisActivity.class);
		act.findViewById(R.id.tv_judge_right).performClick();
		View submit = shown(act).findViewById(R.id.submit);
		// Submitting with no dates shows a toast and keeps the form.
		submit.performClick();
		assertEquals("请完善日期后再提交", ShadowToast.getTextOfLatestToast());
		pickDate(act, 0, 2024, 11, 31);
		// Month 11 is December and month 0 is January, so the first and third dates become
		// 2024/12/31 and 2025/1/1.
		pickDate(act, 2, 2025, 0, 1);
		assertEquals("2024/12/31", text(shown(act), R.id.text1));
		submit.performClick();
		// With the second date still empty, submit shows a second toast and the date form stays.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(shown(act) instanceof XDate);
		pickDate(act, 1, 2024, 10, 30);
		submit.performClick();
		// With all three dates set, submit moves on without another toast, so the count stays at
		// two.
		assertTrue(shown(act) instanceof XOk);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void answerSelectionMarksOneRowKeepsItAndScoresTheLastChoice() {
		SelfDiagnosisActivity act = open(SelfDiagnosisActivity.class);
		act.findViewById(R.id.tv_judge_middle).performClick();
		Button next = act.findViewById(R.id.next), pre = act.findViewById(R.id.pre);
		// Next with nothing chosen shows a toast and keeps question 1.
		next.performClick();
		assertEquals("请选择一项！", ShadowToast.getTextOfLatestToast());
		assertEquals("1. 潮热出汗", text(shown(act), R.id.textView42));
		row(act, 1).performClick();
		assertSelected(act, 1);
		// Choosing another row moves the mark, so only one row is selected at a time.
		row(act, 3).performClick();
		assertSelected(act, 3);
		next.performClick();
		// Question 2 starts with no row selected, so the next click shows a second toast.
		assertSelected(act, -1);
		next.performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		// Going back restores the answer of question 1, row 3.
		pre.performClick();
		assertEquals("1. 潮热出汗", text(shown(act), R.id.textView42));
		assertSelected(act, 3);
		// Previous on the first question leaves it in place.
		pre.performClick();
		assertEquals("1. 潮热出汗", text(shown(act), R.id.textView42));
		// Row 2 replaces the earlier answer to question 1, and the score uses this last choice.
		row(act, 2).performClick();
		assertSelected(act, 2);
		// Questions 2 to 12 each get row 0.
		for (int q = 0; q < 11; q++) {
			next.performClick();
			row(act, 0).performClick();
		}
		assertEquals("提交", next.getText().toString());
		// Stepping back from the last question restores the next label.
		pre.performClick();
		assertEquals("下一题", next.getText().toString());
		next.performClick();
		// The first click returns to question 12 and the second submits.
		next.performClick();
		// Row 2 once and row 0 eleven times score in the middle band, with three stars.
		assertEquals("您有轻中度更年期症状。", text(shown(act), R.id.text));
		assertEquals(3f, ((RatingBar) shown(act).findViewById(R.id.ratingBar)).getRating(), 0f);
	}

	private static void assertSelected(Activity act, int index) {
		assertTrue(shown(act) instanceof XOption);
		for (int i = 0; i < 4; i++) {
			assertEquals("row " + i, i == index, row(act, i).isSelected());
		}
	}

	/**
	 * Builds one Question per answer value and scores the list with analysisResult, with no screen
	 * involved.
	 */
	private static int level(int... answers) {
		List<Question> list = new ArrayList<>();
		for (int a : answers) {
			Question q = new Question();
			q.setAnswer(a);
			list.add(q);
		}
		return BusniessLogic.analysisResult(list);
	}

	/**
	 * Gives n ones followed by rest; for example, ones(12, 2) is twelve 1s and then a 2, thirteen
	 * answers in all.
	 */
	private static int[] ones(int n, int... rest) {
		int[] a = new int[n + rest.length];
		java.util.Arrays.fill(a, 1);
		System.arraycopy(rest, 0, a, n, rest.length);
		return a;
	}

	@Test
	public void levelsAtTheirBoundaries() {
		// Null and an empty list both count as healthy.
		assertEquals(BusniessLogic.HEALTHY_LEVEL, BusniessLogic.analysisResult(null));
		assertEquals(BusniessLogic.HEALTHY_LEVEL, level());
		// Fourteen 1s (sum 14) are healthy, yet twelve 1s and a 2 (also sum 14) give
		// LITTLE_LEVEL_2, so the result does not depend on the sum alone.
		assertEquals(BusniessLogic.HEALTHY_LEVEL, level(ones(14)));
		assertEquals(BusniessLogic.LITTLE_LEVEL_2, level(ones(12, 2)));
		// Fifteen to twenty 1s stay LITTLE_LEVEL, and twenty-one reach MID_LEVEL.
		assertEquals(BusniessLogic.LITTLE_LEVEL, level(ones(15)));
		assertEquals(BusniessLogic.LITTLE_LEVEL, level(ones(20)));
		// With a single 2, thirteen to eighteen 1s give LITTLE_LEVEL_2 and nineteen give
		// MID_LEVEL.
		assertEquals(BusniessLogic.LITTLE_LEVEL_2, level(ones(13, 2)));
		assertEquals(BusniessLogic.LITTLE_LEVEL_2, level(ones(18, 2)));
		assertEquals(BusniessLogic.MID_LEVEL, level(ones(21)));
		assertEquals(BusniessLogic.MID_LEVEL, level(ones(19, 2)));
		// Eleven 3s and a 2 (sum 35) are MID_LEVEL, while twelve 3s (sum 36) are BAD_LEVEL.
		assertEquals(BusniessLogic.MID_LEVEL, level(3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2));
		assertEquals(BusniessLogic.BAD_LEVEL, level(3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3));
	}
}
