/*
 * Intro screen for a mock exam: shows the subject and question count for the requested type and
 * starts ExaminationActivity with the same type.
 */
package com.renrifen.driving.personal.edition;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/**
 * 模拟考试界面
 */
public class SimulationActivity extends BaseActivity {
	
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_simulation;
	}
	
	private TextView mTxtName;
	private TextView mTxtCount;
	private int mType;

	@Override
	public void initWeight() {
		mTxtName = (TextView) findViewById(R.id.activity_sumulation);
		mTxtCount = (TextView) findViewById(R.id.activity_simulation_count);
		mType = getIntent().getExtras().getInt("type");
		// Only type 2 sets the labels; any other type keeps the layout's own text.
		switch (mType) {
		case 2:
			mTxtName.setText("考试科目:科目四理论考试");
			mTxtCount.setText("试题数量:50题");
			break;

		default:
			break;
		}
	} 
	
	public void toFinish(View view) {
		finish();
	}
	
	public void toExamination(View view) {
		Intent intent = new Intent(this, ExaminationActivity.class);
		intent.putExtra("type", mType);
		startActivity(intent);
		// Closes this screen so leaving the exam does not return here.
		finish();
	}

}
