/*
 * Shows a list of area names with their codes, read from the area_code string-array resource,
 * sorted and grouped under first letters, and returns the tapped entry to the caller. onCreate
 * runs setUI first to bind the list, index bar and decorations, then initialUI, which builds the
 * data. getAreaCodeList fills both the sorted entries and mIndexList, the group letters, so it
 * must run before the index bar receives that list. Picking a letter on the index bar scrolls
 * smoothly to the first entry of that group; tapping a row puts its code and name into the result
 * Intent and finishes.
 */
package com.smile.android.wristbanddemo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.smile.android.wristbanddemo.utility.DensityUtils;
import com.smile.android.wristbanddemo.view.AreaCode.AreaCode;
import com.smile.android.wristbanddemo.view.AreaCode.AreaCodeAdapter;
import com.smile.android.wristbanddemo.view.AreaCode.AreaCodeDividerDecoration;
import com.smile.android.wristbanddemo.view.AreaCode.AreaCodeGroupDecoration;
import com.smile.android.wristbanddemo.view.AreaCode.IndexView;
import com.smile.android.wristbanddemo.view.AreaCode.LinearLayoutManagerWithSmoothScroller;
import com.smile.android.wristbanddemo.view.AreaCode.MyItemClickListener;
import com.smile.android.wristbanddemo.view.SwipeBackActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * AreaCodeActivity
 * <p>
 * 国家地区代码列表
 */

public class WristbandAreaCodeActivity extends SwipeBackActivity {
    // Debugging
    private static final String TAG = "WristbandAreaCodeActivity";
    private static final boolean D = true;

    private RecyclerView mRecyclerView;
    private IndexView mIndexView;
    /**
     * Sorted entries with group names set; the adapter shows this same list, so adapter positions
     * and indexes here match.
     */
    private List<AreaCode> mCodeList;
    /**
     * Distinct group names in the order they first appear in the sorted list; filled only as a
     * side effect of getAreaCodeList.
     */
    private List<String> mIndexList;

    /**
     * Extra keys under which the chosen area's name and code are returned in the result Intent.
     */
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_CODE = "code";

    private ImageView mivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_area_code);
        // setUI must come first because initialUI uses mIndexView and mRecyclerView, which are
        // only bound there.
        setUI();
        initialUI();
    }

    /**
     * 初始化UI
     */
    private void initialUI() {
        mCodeList = getAreaCodeList();
        // Valid only after the line above, since getAreaCodeList is what assigns mIndexList.
        mIndexView.setIndexList(mIndexList);
        final AreaCodeAdapter areaCodeAdapter = new AreaCodeAdapter(mCodeList);
        areaCodeAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AreaCode item = areaCodeAdapter.getItem(position);
                Log.i(TAG, item.toString());
                Intent intent = new Intent();
                intent.putExtra(EXTRA_CODE, item.getCode());
                intent.putExtra(EXTRA_NAME, item.getArea());
                // The caller receives RESULT_OK with both extras; leaving by the back icon
                // finishes without setting a result.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mRecyclerView.setAdapter(areaCodeAdapter);

        mIndexView.setOnSelectedListener(new IndexView.OnSelectedListener() {
            @Override
            public void onSelected(String s) {
                selectedIndex(s);
            }
        });
    }

    /**
     * 初始化UI控件
     */
    private void setUI() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mIndexView = (IndexView) findViewById(R.id.indexView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //add ItemDecoration
        mRecyclerView.addItemDecoration(new AreaCodeGroupDecoration(DensityUtils.dip2px(this, 30),
                getResources().getColor(R.color.area_code_group_text_back), DensityUtils.dip2px(this, 18),
                   getResources().getColor(R.color.area_code_group_text),DensityUtils.dip2px(this, 20)));

        // The divider is a plain colour drawable; the group header and divider sizes are dp values
        // converted to pixels for the screen's density.
        mRecyclerView.addItemDecoration(new AreaCodeDividerDecoration(new ColorDrawable(getResources().getColor(R.color.area_code_div)),
                DensityUtils.dip2px(this, 20), 0));

        mivBack = (ImageView) findViewById(R.id.ivBack);
        mivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 选中右侧的index字符时，跳转到相应的位置
     *
     * @param keyWord 选中的字符
     */
    private void selectedIndex(String keyWord) {
        // Linear search for the first entry of the group. Because entries of a group are adjacent
        // after sorting, that is the group's top row. A letter with no entries leaves pos at -1
        // and nothing scrolls.
        int pos = -1;
        for (int i = 0; i < mCodeList.size(); i++) {
            if (mCodeList.get(i).getGroupName().equals(keyWord)) {
                pos = i;
                break;
            }
        }
        if (-1 == pos) {
            return;
        }
        mRecyclerView.smoothScrollToPosition(pos);
    }

    /**
     * 获取所有地区代码，并排序
     */
    private List<AreaCode> getAreaCodeList() {

        List<AreaCode> list = new ArrayList<>();
        String[] codeArray = getResources().getStringArray(R.array.area_code);
        for (int i = 0; i < codeArray.length; i++) {
            // Entries are space separated with the code as the last token. For example, "North
            // Land 99" splits into three parts, giving the name "North Land" and the code "99".
            String[] temp = codeArray[i].split(" ");
            // A line with a single token has no separate code and is skipped.
            if (temp.length == 1) {
                // no area
            } else if (temp.length == 2) {
                AreaCode areaCode = new AreaCode(temp[0], temp[1]);
                list.add(areaCode);
            } else {
                // area name contains spaces, the code is the last part
                String areaName = new String();
                for (int j = 0; j < temp.length - 1; j++) {
                    areaName += temp[j] + " ";
                }
                // trim drops the trailing space that the loop appends after the last word.
                areaName = areaName.trim();
                AreaCode areaCode = new AreaCode(areaName, temp[temp.length - 1]);
                list.add(areaCode);
            }
        }

        //排序 sort by a-z
        Collections.sort(list, new Comparator<AreaCode>() {
            @Override
            public int compare(AreaCode lhs, AreaCode rhs) {
                // The rule depends only on the left name's first character. If it is Chinese, the
                // first characters of both names are compared by pinyin; otherwise the whole names
                // are compared as strings. Every name must be non-empty, or charAt(0) throws.
                return Pinyin.isChinese(lhs.getArea().charAt(0))
                    ? Pinyin.toPinyin(lhs.getArea().charAt(0)).compareTo(Pinyin.toPinyin(rhs.getArea().charAt(0)))
                    : lhs.getArea().compareTo(rhs.getArea());
            }
        });

        mIndexList = new ArrayList<>();
        String index = null;
        String groupName;
        for (int i = 0; i < list.size(); i++) {
            AreaCode areaCode = list.get(i);
            // The group is the first letter of the first character's pinyin, or else the name's
            // first character. For example, "Angola" falls under "A".
            groupName = Pinyin.isChinese(areaCode.getArea().charAt(0))
                    ? Pinyin.toPinyin(areaCode.getArea().charAt(0)).charAt(0) + ""
                    : areaCode.getArea().substring(0, 1);
            areaCode.setGroupName(groupName);
            // index starts null, so the first entry always opens a group. Each later change of
            // group name adds that name to the index and marks the entry as the top of its group
            // for the header decoration.
            if (!TextUtils.equals(groupName, index)) {
                index = groupName;
                mIndexList.add(index);
                areaCode.setTop(true);
            }

        }
        return list;
    }

    @Override
    protected boolean onInterceptTouchEvent(boolean enable) {
        return false;
    }
}
