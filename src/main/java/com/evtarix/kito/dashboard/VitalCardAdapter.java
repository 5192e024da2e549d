/*
 * Feeds an expandable list where each group is a VitalCardHeaderInfo and each child is one
 * VitalCard from that header's list. Group and child views are inflated once and then reused, so
 * each visible branch resets the backgrounds and visibility it may have changed on an earlier row.
 * The validChild count, set from outside, decides how many leading groups are drawn; groups at or
 * beyond it, and their children, still take a slot but are made invisible. A display value of "-1"
 * marks a missing reading and replaces the value text with an info-mark drawable.
 */
package com.evtarix.kito.dashboard;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.utils.Constant;

import java.util.ArrayList;

public class VitalCardAdapter extends BaseExpandableListAdapter {

  /**
   * Number of leading groups that render; it starts at 0, so nothing is visible until
   * setValidChild is called.
   */
  int validChild=0;
  private Context context;
  private ArrayList<VitalCardHeaderInfo> vitalCardHeaderList;


  public VitalCardAdapter(Context context, ArrayList<VitalCardHeaderInfo> deptList) {
    this.context = context;
    this.vitalCardHeaderList = deptList;
    
  }
  
  public void setValidChild(int validChild) {
	this.validChild = validChild;
  }
  
  /**
   * Only swaps the list reference and does not call notifyDataSetChanged, so the caller has to
   * trigger the redraw.
   */
  public void setData(ArrayList<VitalCardHeaderInfo> deptList){
    this.vitalCardHeaderList = deptList;
  }


  @Override
  public Object getChild(int groupPosition, int childPosition) {

    ArrayList<VitalCard> productList = vitalCardHeaderList.get(groupPosition).getProductList();
    return productList.get(childPosition);

  }


  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }


  @Override
  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                           View view, ViewGroup parent) {

    VitalCard detailInfo = (VitalCard) getChild(groupPosition, childPosition);

    if (view == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.dashboard_datacard_groupchild_view, null);
    }    
    
    // Example: with validChild 2, rows under groups 0 and 1 are filled in, and rows under group 2
    // become invisible.
    if(groupPosition<validChild){
    	view.setVisibility(View.VISIBLE);
    	Log.i("display_child", detailInfo.getVitalName().trim()+", "+detailInfo.getDisplayValue()+", "+detailInfo.getUnitValue());  	
    	
    	TextView title =(TextView) view.findViewById(R.id.txtVitalName);
    	TextView value = (TextView) view.findViewById(R.id.txtVitalValue);
    	TextView unitVal = (TextView) view.findViewById(R.id.txtVitalUnit);
    	ImageView imgArrow = (ImageView) view.findViewById(R.id.imgArrow);
        LinearLayout llVitalsValueContainer = (LinearLayout) view.findViewById(R.id.llVitalsValueContainer);

    	
    	title.setText(detailInfo.getVitalName().trim());
    	
		// The child position indexes the preference enum, so row n is treated as the nth constant;
		// a group with more children than constants throws ArrayIndexOutOfBoundsException.
		switch (Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.values()[childPosition]) {
			case ECG:
				// The ECG row takes its availability from the group's first card rather than from
				// its own card.
				detailInfo = (VitalCard) getChild(groupPosition, 0);
				// Clears any drawable left on a recycled view before one is chosen below.
				llVitalsValueContainer.setBackground(null);
				value.setVisibility(View.VISIBLE);
				unitVal.setVisibility(View.VISIBLE);
				// Any value other than "-1" shows the ECG symbol as the container background in
				// place of number and unit.
				if(!detailInfo.getDisplayValue().trim().equals("-1")){
					llVitalsValueContainer.setBackground((context).getResources().getDrawable(R.drawable.ecg_symbol));
					imgArrow.setVisibility(View.VISIBLE);
					value.setVisibility(View.GONE);
					unitVal.setVisibility(View.GONE);
				}else{
					value.setVisibility(View.GONE);
					unitVal.setVisibility(View.GONE);
					imgArrow.setVisibility(View.GONE);
					llVitalsValueContainer.setBackground((context).getResources().getDrawable(R.drawable.i_mark));
				}
				break;
			default:
				llVitalsValueContainer.setBackground(null);
				value.setVisibility(View.VISIBLE);
				unitVal.setVisibility(View.VISIBLE);
				if(!detailInfo.getDisplayValue().trim().equals("-1")){
					value.setText(detailInfo.getDisplayValue());
					unitVal.setText(detailInfo.getUnitValue());
					unitVal.setVisibility(View.VISIBLE);
					imgArrow.setVisibility(View.VISIBLE);
				}else{
					value.setVisibility(View.GONE);
					unitVal.setVisibility(View.GONE);
					imgArrow.setVisibility(View.GONE);
					llVitalsValueContainer.setBackground((context).getResources().getDrawable(R.drawable.i_mark));
				}
				break;
		}
    
    }else{
    	view.setVisibility(View.INVISIBLE);
    }

    return view;
  }


  @Override
  public int getChildrenCount(int groupPosition) {

    ArrayList<VitalCard> productList = vitalCardHeaderList.get(groupPosition).getProductList();

    return productList.size();

  }


  @Override
  public Object getGroup(int groupPosition) {

    return vitalCardHeaderList.get(groupPosition);
  }


  @Override
  public int getGroupCount() {

    return vitalCardHeaderList.size();
  }


  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }


  @Override
  public View getGroupView(int groupPosition, boolean isLastChild, View view, ViewGroup parent) {

    VitalCardHeaderInfo headerInfo = (VitalCardHeaderInfo) getGroup(groupPosition);

    if (view == null) {
      LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inf.inflate(R.layout.dashboard_datacard_group_view, null);
    }
    Log.i("header_info", groupPosition+", "+validChild);
    // Uses the same validChild cutoff as the child rows, so a hidden group also has hidden
    // children.
    if(groupPosition<validChild){
    	view.setVisibility(View.VISIBLE);
	    TextView heading = (TextView) view.findViewById(R.id.heading);
	    heading.setText(headerInfo.getName().trim());
        // Expandable headers get the separator drawable; all others get a plain white background.
        if (headerInfo.isExpandable())
    	    view.findViewById(R.id.viewSeparator).setBackground(context.getResources().getDrawable(R.drawable.dashboard_list_separator));
        else
    	    view.findViewById(R.id.viewSeparator).setBackgroundColor(context.getResources().getColor(R.color.theme_white));
    }else{
    	view.setVisibility(View.INVISIBLE);
    }

    return view;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }


  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }


}
