/*
 * Lets a trainee build a list of chosen practice grounds and return it to the calling activity.
 * The list comes in through the intent, is shown with a delete handler, and goes back as the
 * result when the done button is pressed. Tapping add opens a bottom-sheet dialog. That dialog
 * reloads every ground from the application-wide list, the "often used" grounds from shared
 * preferences, and the districts of the current city from the database. Ticks made in the dialog
 * are merged into the selected list when its add button is pressed. The dialog has two tabs, all
 * and often, and the all tab can be filtered by district.
 */
package com.renrifen.driving.personal.edition.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.FilterDistrictAdapter;
import com.renrifen.driving.personal.edition.adapter.SelectedTrainingFieldAdapter;
import com.renrifen.driving.personal.edition.adapter.TrainingFieldAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.ChooseTrainingFieldInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.model.FilterDistrictInfo;
import com.renrifen.driving.personal.edition.model.TrainingFieldInfo;
import com.renrifen.driving.personal.edition.util.DensityUtil;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReleaseTrainingPlaceActivity extends BaseActivity implements View.OnClickListener {

    private TextView mAllPlaceTv;
    private TextView mOftenPlaceTv;
    private View mFilterDistrictLl;
    private Spinner mSpinner;
    private TextView mHintAdd;
    private ListView placeLv;
    private ListView selectedListView;
    private TrainingFieldAdapter mTrainingFieldAdapter;
    private SelectedTrainingFieldAdapter mSelectedTrainingFieldAdapter;
    private Dialog dialog;
    /**
     * Grounds the user has chosen, shared with the selected-list adapter; it is handed back as the
     * activity result.
     */
    private ArrayList<ChooseTrainingFieldInfo> mSelectedChooseTrainingFieldInfos;
    /**
     * Every ground wrapped with a choose flag; it is rebuilt each time the dialog opens.
     */
    private List<ChooseTrainingFieldInfo> mChooseTrainingFieldInfos;
    /**
     * The list the dialog's list view shows; it holds references to objects from the all list or
     * the often list, so toggling an entry changes that object.
     */
    private List<ChooseTrainingFieldInfo> mFilterChooseTrainingFieldInfos;
    private List<FilterDistrictInfo> mFilterDistrictInfos;
    /**
     * Often-used grounds, wrapped as separate objects from the all list, so a choose flag has to
     * be mirrored across both by id.
     */
    private List<ChooseTrainingFieldInfo> mOftenChooseTrainingFieldInfos;
    /**
     * Ids kept in the same order as the selected infos, so one index removes the matching pair in
     * delHandler.
     */
    private List<Integer> mSelectedChooseTrainingFieldIds;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_release_training_place;
    }

    @Override
    public void initWeight() {
        mSelectedChooseTrainingFieldIds = new ArrayList<>();
        // The caller must supply this extra; the loop below reads it without a null check.
        mSelectedChooseTrainingFieldInfos = getIntent().getParcelableArrayListExtra("selectedChooseTrainingFieldInfos");
        for (ChooseTrainingFieldInfo chooseTrainingFieldInfo : mSelectedChooseTrainingFieldInfos){
            mSelectedChooseTrainingFieldIds.add(chooseTrainingFieldInfo.getTrainingFieldInfo().getId());
        }
        findViewById(R.id.tv_add_place).setOnClickListener(this);
        findViewById(R.id.tv_over).setOnClickListener(this);
        mHintAdd = (TextView) findViewById(R.id.tv_hint_add);
        selectedListView = (ListView) findViewById(R.id.lv_trainingPlace);
        // Exactly one of the hint and the selected list is visible: the hint when nothing is
        // chosen, the list otherwise.
        if (mSelectedChooseTrainingFieldInfos.size() != 0){
            mHintAdd.setVisibility(View.GONE);
        }else {
            selectedListView.setVisibility(View.GONE);
        }
        // The adapter is given delHandler so a row can ask for its own removal by sending its
        // position as msg.what.
        mSelectedTrainingFieldAdapter = new SelectedTrainingFieldAdapter(this,mSelectedChooseTrainingFieldInfos,delHandler);
        selectedListView.setAdapter(mSelectedTrainingFieldAdapter);

    }

    public void toFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_over:
                // Finishing with an empty selection is refused with a prompt to choose a ground,
                // so the caller gets RESULT_OK only with at least one entry.
                if (mSelectedChooseTrainingFieldInfos.size() == 0){
                    ToastUtils.centerToast(this , "请选择练车场地");
                }else {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selectedChooseTrainingFieldInfos" ,mSelectedChooseTrainingFieldInfos);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.tv_add_place:
                buildDialog();
                break;
            case R.id.tv_all_place:
                mAllPlaceTv.setTextColor(getResources().getColor(R.color.green));
                mOftenPlaceTv.setTextColor(getResources().getColor(R.color.black));
                // The all tab refills the shown list from every ground, shows the district filter
                // and moves the spinner back to its first entry.
                mFilterChooseTrainingFieldInfos.clear();
                mFilterChooseTrainingFieldInfos.addAll(mChooseTrainingFieldInfos);
                if (mTrainingFieldAdapter!=null){
                    mTrainingFieldAdapter.notifyDataSetChanged();
                }
                mFilterDistrictLl.setVisibility(View.VISIBLE);
                mSpinner.setSelection(0);
                break;
            case R.id.tv_often_place:
                mAllPlaceTv.setTextColor(getResources().getColor(R.color.black));
                mOftenPlaceTv.setTextColor(getResources().getColor(R.color.green));
                mFilterChooseTrainingFieldInfos.clear();
                // The often tab hides the district filter; districts only narrow the all list.
                mFilterChooseTrainingFieldInfos.addAll(mOftenChooseTrainingFieldInfos);
                if (mTrainingFieldAdapter!=null){
                    mTrainingFieldAdapter.notifyDataSetChanged();
                }
                mFilterDistrictLl.setVisibility(View.GONE);
                break;
            case R.id.tv_add:
                // Merges the ticks into the selection first; the dialog closes only if the merged
                // selection is non-empty.
                getSelectedChooseTrainingFieldInfos();
                if (mSelectedChooseTrainingFieldInfos.size() == 0){
                    ToastUtils.centerToast(this , "请选择练车场地");
                }else {
                    dialog.dismiss();
                    mHintAdd.setVisibility(View.GONE);
                    selectedListView.setVisibility(View.VISIBLE);
                    mSelectedTrainingFieldAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Runs on every dialog open, so all lists start fresh and unticked; an empty global list is
     * created if none exists, so the loops below simply add nothing.
     */
    private void initData(){
        mFilterDistrictInfos = new ArrayList<>();
        mChooseTrainingFieldInfos = new ArrayList<>();
        mFilterChooseTrainingFieldInfos = new ArrayList<>();
        mOftenChooseTrainingFieldInfos = new ArrayList<>();
        if (BaseApplication.mTrainingFieldInfos == null){
            BaseApplication.mTrainingFieldInfos = new ArrayList<>();
        }
        getAllTrainingFieldInfos();
        getOftenTrainingFieldInfos();
        getDistricts();
    }

    /**
     * 得到所有练车场地信息
     */
    private void getAllTrainingFieldInfos() {
        for (TrainingFieldInfo trainingFieldInfo : BaseApplication.mTrainingFieldInfos) {
            ChooseTrainingFieldInfo chooseTrainingFieldInfo = new ChooseTrainingFieldInfo(trainingFieldInfo);
            mChooseTrainingFieldInfos.add(chooseTrainingFieldInfo);
        }
    }

    /**
     * Stored ids come as a JSON int array under the key "trainingFieldIds". With the empty
     * default, nothing is stored and the often list stays empty.
     */
    private void getOftenTrainingFieldInfos(){
        String trainingFieldInfoIdStr = SharedPreferencesUtil.getStringPreferences(this , "trainingFieldIds" , "");
        if (!trainingFieldInfoIdStr.equals("")){
            List<Integer> trainingFieldIds = JSON.parseArray(trainingFieldInfoIdStr , int.class);
            List<TrainingFieldInfo> temp = new ArrayList<>();
            // Matches follow the order of the global list, not the stored order: stored [5,2]
            // against global ids [2,3,5] gives 2 then 5.
            for (TrainingFieldInfo trainingFieldInfo : BaseApplication.mTrainingFieldInfos){
                for (int id : trainingFieldIds){
                    if (trainingFieldInfo.getId() == id){
                        temp.add(trainingFieldInfo);
                        break;
                    }
                }
            }
            for (TrainingFieldInfo trainingFieldInfo : temp){
                ChooseTrainingFieldInfo chooseTrainingFieldInfo = new ChooseTrainingFieldInfo(trainingFieldInfo);
                mOftenChooseTrainingFieldInfos.add(chooseTrainingFieldInfo);
            }
        }
    }

    /**
     * 选择练车场所
     */
    private void buildDialog() {
        // Reloads the data before inflating, so each opening reflects the current global list and
        // preferences.
        initData();
        View view = View.inflate(this, R.layout.dialog_training_place_list,
                null);
        dialog = new Dialog(this, R.style.action_sheet);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        mAllPlaceTv = (TextView) view.findViewById(R.id.tv_all_place);
        mOftenPlaceTv = (TextView) view.findViewById(R.id.tv_often_place);
        mFilterDistrictLl = view.findViewById(R.id.ll_filter_district);
        view.findViewById(R.id.tv_add).setOnClickListener(this);
        mSpinner = (Spinner) view.findViewById(R.id.spinner_filter_district);
        mAllPlaceTv.setOnClickListener(this);
        mOftenPlaceTv.setOnClickListener(this);
        placeLv = (ListView) view.findViewById(R.id.lv_trainingPlace);
        // The adapter is bound to the filter list object itself, so clearing and refilling that
        // list plus notifyDataSetChanged updates the view.
        mTrainingFieldAdapter = new TrainingFieldAdapter(this, mFilterChooseTrainingFieldInfos);
        placeLv.setAdapter(mTrainingFieldAdapter);
        placeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry's flag is flipped, then the object with the same id in the all
                // list and in the often list gets the same new value, so both tabs agree.
                ChooseTrainingFieldInfo currentChooseTrainingFieldInfo = mFilterChooseTrainingFieldInfos.get(position);
                boolean isChoose = currentChooseTrainingFieldInfo.isChoose();
                mFilterChooseTrainingFieldInfos.get(position).setIsChoose(!isChoose);
                mTrainingFieldAdapter.notifyDataSetChanged();
                for (ChooseTrainingFieldInfo chooseTrainingFieldInfo : mChooseTrainingFieldInfos) {
                    if (currentChooseTrainingFieldInfo.getTrainingFieldInfo().getId() == chooseTrainingFieldInfo.getTrainingFieldInfo().getId()) {
                        chooseTrainingFieldInfo.setIsChoose(isChoose ? false : true);
                        break;
                    }
                }
                for (ChooseTrainingFieldInfo chooseTrainingFieldInfo : mOftenChooseTrainingFieldInfos) {
                    if (currentChooseTrainingFieldInfo.getTrainingFieldInfo().getId() == chooseTrainingFieldInfo.getTrainingFieldInfo().getId()) {
                        chooseTrainingFieldInfo.setIsChoose(!isChoose);
                        break;
                    }
                }
            }
        });
        // The adapter's first entry is the all pseudo-district added by getDistricts, so position
        // 0 means no filter.
        mSpinner.setAdapter(new FilterDistrictAdapter(this, mFilterDistrictInfos));
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mFilterChooseTrainingFieldInfos.clear();
                    mFilterChooseTrainingFieldInfos.addAll(mChooseTrainingFieldInfos);
                } else {
                    // Other positions filter by the district name at that same index, since the
                    // spinner's items are mFilterDistrictInfos.
                    getTrainingFieldInfosByDistrict(mFilterDistrictInfos.get(position).getDistrict());
                }
                mTrainingFieldAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The sheet spans the full screen width, stops 200dp short of the screen height and is
        // anchored to the bottom.
        lp.width = BaseApplication.mScreenWidth;
        lp.height = BaseApplication.mScreenHeight - DensityUtil.dip2px(this, 200);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.action_sheet_animation);
        dialog.show();
    }

    /**
     * Builds the spinner items: the all entry first, then one entry per district whose cityId
     * equals the current city's id.
     */
    private void getDistricts() {
        FilterDistrictInfo filterDistrictInfo = new FilterDistrictInfo();
        filterDistrictInfo.setDistrict("全部");
        mFilterDistrictInfos.add(filterDistrictInfo);
        List<DistrictInfo> districtInfos = DaoSession.getInstance(this).queryArray("DistrictInfo", DistrictInfo.class,
                " cityId = " + BaseApplication.mCityInfo.getId(), null);
        for (DistrictInfo districtInfo : districtInfos) {
            filterDistrictInfo = new FilterDistrictInfo();
            filterDistrictInfo.setDistrict(districtInfo.getName());
            mFilterDistrictInfos.add(filterDistrictInfo);
        }
    }

    /**
     * 通过区县名称获取培训场地对象
     *
     * @param district 区县名称
     */
    private void getTrainingFieldInfosByDistrict(String district) {
        // Keeps entries from the all list whose district name equals the given one exactly; no
        // match leaves the shown list empty.
        mFilterChooseTrainingFieldInfos.clear();
        for (ChooseTrainingFieldInfo chooseTrainingFieldInfo : mChooseTrainingFieldInfos) {
            if (chooseTrainingFieldInfo.getTrainingFieldInfo().getDistrictName().equals(district)) {
                mFilterChooseTrainingFieldInfos.add(chooseTrainingFieldInfo);
            }
        }
    }

    /**
     * 得到选中的培训场地对象
     */
    private void getSelectedChooseTrainingFieldInfos() {
        // Adds the ids of ticked grounds from both tabs to the ids already selected, so earlier
        // choices are kept.
        for (ChooseTrainingFieldInfo chooseTrainingFieldInfo : mChooseTrainingFieldInfos) {
            if (chooseTrainingFieldInfo.isChoose()) {
                mSelectedChooseTrainingFieldIds.add(chooseTrainingFieldInfo.getTrainingFieldInfo().getId());
            }
        }
        for (ChooseTrainingFieldInfo chooseTrainingFieldInfo : mOftenChooseTrainingFieldInfos){
            if (chooseTrainingFieldInfo.isChoose()){
                mSelectedChooseTrainingFieldIds.add(chooseTrainingFieldInfo.getTrainingFieldInfo().getId());
            }
        }
        // 去除重复的场地ID
        Set<Integer> set = new HashSet<>(mSelectedChooseTrainingFieldIds);
        mSelectedChooseTrainingFieldIds = new ArrayList<>();
        mSelectedChooseTrainingFieldInfos.clear();
        // The selection is rebuilt from the freshly loaded all list in set iteration order, with
        // infos and ids added in step. Ids with no matching ground are dropped.
        for (int id : set){
            for (ChooseTrainingFieldInfo chooseTrainingFieldInfo : mChooseTrainingFieldInfos){
                if (id == chooseTrainingFieldInfo.getTrainingFieldInfo().getId()){
                    mSelectedChooseTrainingFieldInfos.add(chooseTrainingFieldInfo);
                    mSelectedChooseTrainingFieldIds.add(id);
                }
            }
        }
    }

    // 删除已选场地，msg.what 为列表位置
    private Handler delHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.what is an int, so List.remove(int) removes by index, not by value, for both the
            // infos and the parallel id list.
            mSelectedChooseTrainingFieldInfos.remove(msg.what);
            mSelectedChooseTrainingFieldIds.remove(msg.what);
            mSelectedTrainingFieldAdapter.notifyDataSetChanged();
            // When the last entry is removed, the add hint comes back in place of the list.
            if (mSelectedChooseTrainingFieldInfos.size() == 0){
                selectedListView.setVisibility(View.GONE);
                mHintAdd.setVisibility(View.VISIBLE);
            }
        }
    };
}
